/*
 * The base of JSON-coded messages: it holds the shared header (sender, login time, target,
 * timestamp, id and ext list) and maps it to the short keys "f", "lt", "t", "ts", "id" and "ext".
 * fromJson fills the header and returns the parsed object, so a subclass can read its own keys
 * from it. attachToJson returns a fresh object that holds only the header.
 */
package ak.im.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * 消息的Json：发送者、登录时间、接收者、时间戳、消息id与扩展列表，子类再加上各自的内容
 */
public abstract class BaseJsonMessage {
    private ArrayList<String> extList;
    private String fromIMID;
    private long loginTime;
    private String targetIMID;
    private String timestamp;
    private String msgID;

    public BaseJsonMessage(ArrayList<String> extList, MessageContent chatMessage) {
        this.extList = extList;
        this.fromIMID = chatMessage.senderJID;
        this.loginTime = chatMessage.loginTime;
    }

    public BaseJsonMessage(String fromIMID, long loginTime, String targetIMID, String timestamp, String msgID) {
        this.fromIMID = fromIMID;
        this.loginTime = loginTime;
        this.targetIMID = targetIMID;
        this.timestamp = timestamp;
        this.msgID = msgID;
    }

    protected JSONObject fromJson(String msg) {
        JSONObject obj = JSON.parseObject(msg);
        fromIMID = obj.getString("f");
        // getLongValue gives 0 when "lt" is absent, whereas the getString calls give null.
        loginTime = obj.getLongValue("lt");
        targetIMID = obj.getString("t");
        timestamp = obj.getString("ts");
        msgID = obj.getString("id");
        JSONArray ext = obj.getJSONArray("ext");
        // An absent "ext" leaves extList null rather than empty.
        extList = ext == null ? null : new ArrayList<>(ext.toJavaList(String.class));
        return obj;
    }

    public JSONObject attachToJson() {
        JSONObject obj = new JSONObject();
        obj.put("f", fromIMID);
        obj.put("lt", loginTime);
        obj.put("t", targetIMID);
        obj.put("ts", timestamp);
        obj.put("id", msgID);
        obj.put("ext", extList);
        return obj;
    }
}
