/*
 * Checks that DeleteAllMessagePresence writes itself as an empty x element in its namespace, and
 * that its Provider reads past the whole element, nested children included.
 */
package app.smack;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.jivesoftware.smack.util.PacketParserUtils;

public class DeleteAllMessagePresenceTest {
    @Test
    public void writesAnEmptyElementAndSkipsContentWhenParsed() throws Exception {
        DeleteAllMessagePresence presence = new DeleteAllMessagePresence();
        String xml = presence.toXML().toString();
        assertEquals("<x xmlns=\"http://akey.im/protocol/xmpp/presence/cleanmessage#cleanallmessageincludemiyun\"></x>", xml);
        XmlPullParser parser = PacketParserUtils.getParserFor("<x xmlns='" + presence.getNamespace() + "'><y>skip</y></x><z/>");
        // The parse must stop on x's closing tag, having skipped y and left the following z
        // unread.
        new DeleteAllMessagePresence.Provider().parse(parser, 0);
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());
        assertEquals("x", parser.getName());
    }
}
