/*
 * Fallback message wrapper built from a MessageContent with no extension list; both its parse
 * override and its serialize override return null.
 */
package ak.im.module;

import com.alibaba.fastjson.JSONObject;

public class DefaultJsonMessage extends BaseJsonMessage {
    public DefaultJsonMessage(MessageContent chatMessage) {
        super(null, chatMessage);
    }
    @Override
    protected JSONObject fromJson(String msg){
        return null;
    }

    @Override
    public JSONObject attachToJson() {
        return null;
    }
}
