/*
 * Text message JSON that adds one content string under the key "ck" on top of the base message
 * fields. The first constructor takes the content from a MessageContent. The second leaves it null
 * until fromJson parses a string, and attachToJson writes it back under the same key.
 */
package ak.im.module;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * 文本消息的Json，内容以"ck"为key保存
 */
public class ContentJsonMessage extends BaseJsonMessage {
    //用于定位内容的key
    private final String contentKey = "ck";
    private String content;
    public ContentJsonMessage(ArrayList<String> extList, MessageContent chatMessage) {
        super(extList, chatMessage);
        content = chatMessage.getContent();
    }
    public ContentJsonMessage(String fromIMID, long loginTime,
                              String targetIMID, String timestamp, String msgID) {
        super(fromIMID, loginTime, targetIMID, timestamp, msgID);
    }
    @Override
    protected JSONObject fromJson(String msg){
        JSONObject obj = super.fromJson(msg);
        // Runs after the base parse, so obj already holds the decoded base fields; if "ck" is
        // absent, fastjson's getString returns null and content becomes null.
        content = obj.getString(contentKey);
        return obj;
    }

    @Override
    public JSONObject attachToJson(){
        JSONObject obj = super.attachToJson();
        obj.put(contentKey, content);
        return obj;
    }

    public String getContent() {
        return content;
    }
}
