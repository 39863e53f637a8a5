/*
 * Checks that message bodies survive a JSON round trip. ContentJsonMessage and FileJsonMessage
 * each write a MessageContent with attachToJson, and a fresh instance reads the string back with
 * fromJson. DefaultJsonMessage produces and parses nothing.
 */
package ak.im.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class JsonMessagesTest {
    /**
     * One MessageContent serves all three tests; it carries text and both file paths, so each
     * message form has something to write.
     */
    private static MessageContent content() {
        MessageContent content = new MessageContent(7, "alice@example", 7, "bob@example");
        content.setContent("hello");
        content.setSrcFilePath("/sdcard/a.jpg");
        content.setThumbnailPath("/sdcard/a_thumb.jpg");
        return content;
    }

    @Test
    public void textTravelsUnderCk() {
        JSONObject json = new ContentJsonMessage(new ArrayList<>(Arrays.asList("x")), content()).attachToJson();
        assertEquals("hello", json.getString("ck"));
        // A separate instance built from the same endpoints reads the serialised string, so the
        // assertion proves the text comes from the JSON and not from shared state.
        ContentJsonMessage read = new ContentJsonMessage("alice@example", 7, "bob@example", "1", "m1");
        read.fromJson(json.toJSONString());
        assertEquals("hello", read.getContent());
        assertEquals("alice@example", read.fromJson(json.toJSONString()).getString("f"));
    }

    @Test
    public void fileJsonReadsBackBothPaths() {
        JSONObject json = new FileJsonMessage(null, content()).attachToJson();
        assertEquals("/sdcard/a.jpg", json.getString("sk"));
        assertEquals("/sdcard/a_thumb.jpg", json.getString("tk"));
        FileJsonMessage read = new FileJsonMessage("alice@example", 7, "bob@example", "1", "m1");
        read.fromJson(json.toJSONString());
        assertEquals("/sdcard/a.jpg", read.getSrcPath());
        assertEquals("/sdcard/a_thumb.jpg", read.getThumbPath());
    }

    @Test
    public void defaultJsonHasNoForm() {
        DefaultJsonMessage msg = new DefaultJsonMessage(content());
        // Both directions give null, so callers of the default form must cope with a missing
        // object.
        assertNull(msg.attachToJson());
        assertNull(msg.fromJson("{}"));
    }
}
