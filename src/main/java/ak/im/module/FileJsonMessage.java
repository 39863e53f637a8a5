/*
 * File message JSON that carries a source path and a thumbnail path on top of the base message
 * fields. The outgoing constructor copies both paths from a MessageContent. The incoming one
 * leaves them null until fromJson reads them back, and attachToJson writes them under the same two
 * keys.
 */
package ak.im.module;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * 文件消息的Json，原文件路径以"sk"为key，缩略图路径以"tk"为key
 */
public class FileJsonMessage extends BaseJsonMessage {
    private String srcPath;
    private String thumbPath;
    public FileJsonMessage(ArrayList<String> extList, MessageContent chatMessage) {
        super(extList, chatMessage);
        srcPath = chatMessage.getSrcFilePath();
        thumbPath = chatMessage.getThumbnailPath();
    }
    public FileJsonMessage(String fromIMID, long loginTime,
                              String targetIMID, String timestamp, String msgID) {
        super(fromIMID, loginTime, targetIMID, timestamp, msgID);
    }
    /**
     * Reads back the source path from "sk" and the thumbnail path from "tk".
     */
    @Override
    protected JSONObject fromJson(String msg){
        JSONObject obj = super.fromJson(msg);
        srcPath = obj.getString("sk");
        thumbPath = obj.getString("tk");
        return obj;
    }

    @Override
    public JSONObject attachToJson(){
        JSONObject obj = super.attachToJson();
        // These keys must match the ones read in fromJson, or a write followed by a parse would
        // lose the paths; an absent key reads back as null.
        obj.put("sk", srcPath);
        obj.put("tk", thumbPath);
        return obj;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }
}
