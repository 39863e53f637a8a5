/*
 * Reads a room's muc#user extension so its item keeps two extra attributes, versioncode and
 * listversioncode, next to the usual affiliation, role, actor, reason, jid and nick. UserProvider
 * walks the extension's children, hands each item to parseItem, and collects status codes and
 * destroy through Smack's own types. parseItem reads the attributes first, then the nested actor
 * and reason, and builds a MucItem. The version values stay strings exactly as sent, or null when
 * absent.
 */
package app.smack;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smackx.muc.MUCAffiliation;
import org.jivesoftware.smackx.muc.MUCRole;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.muc.provider.MUCParserUtils;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.xmlpull.v1.XmlPullParser;

/**
 * A room member's item in a room's presence, with the group's version ("versioncode") and the
 * user's group list's version ("listversioncode") after the change it tells of.
 */
public class MucItem extends MUCItem {
    private final String versionCode;
    private final String mucRoomListVersionCode;

    MucItem(MUCAffiliation affiliation, MUCRole role, Jid actor, String reason, Jid jid, Resourcepart nick,
            String versionCode, String mucRoomListVersionCode) {
        super(affiliation, role, actor, reason, jid, nick, null);
        this.versionCode = versionCode;
        this.mucRoomListVersionCode = mucRoomListVersionCode;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getMucRoomListVersionCode() {
        return mucRoomListVersionCode;
    }

    /**
     * The room user extension ("x" of muc#user) with its item read as a MucItem; its statuses
     * and a room's destruction as Smack reads them.
     */
    public static class UserProvider extends ExtensionElementProvider<MUCUser> {
        @Override
        public MUCUser parse(XmlPullParser parser, int initialDepth) throws Exception {
            // Filled as children appear; children other than item, status and destroy are skipped.
            MUCUser user = new MUCUser();
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    switch (parser.getName()) {
                        // parseItem reads up to the item's own end tag, so this loop carries on
                        // after the item.
                        case "item": user.setItem(parseItem(parser)); break;
                        // Each status child adds one code, so several statuses in one presence are
                        // all kept.
                        case "status": user.addStatusCode(MUCUser.Status.create(parser.getAttributeValue("", "code"))); break;
                        case "destroy": user.setDestroy(MUCParserUtils.parseDestroy(parser)); break;
                        default: break;
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == initialDepth) {
                    return user;
                }
            }
        }

        private static MucItem parseItem(XmlPullParser parser) throws Exception {
            // The item's own depth marks where it ends, since the actor and reason tags nested in
            // it sit deeper.
            int depth = parser.getDepth();
            String affiliation = parser.getAttributeValue("", "affiliation");
            String role = parser.getAttributeValue("", "role");
            String jid = parser.getAttributeValue("", "jid");
            String nick = parser.getAttributeValue("", "nick");
            // Both versions are read as plain text and not parsed, so any value is kept as it is,
            // or null when the attribute is absent.
            String version = parser.getAttributeValue("", "versioncode");
            String listVersion = parser.getAttributeValue("", "listversioncode");
            Jid actor = null;
            String reason = null;
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG && "actor".equals(parser.getName())) {
                    String a = parser.getAttributeValue("", "jid");
                    // An actor without a jid attribute leaves actor null.
                    actor = a == null ? null : JidCreate.from(a);
                } else if (event == XmlPullParser.START_TAG && "reason".equals(parser.getName())) {
                    // nextText moves to the reason's end tag, so this loop never sees that text
                    // again.
                    reason = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                    break;
                }
            }
            // Each absent attribute becomes null instead of failing. Present values are handed as
            // they are to Smack's fromString and JidCreate/Resourcepart conversions.
            return new MucItem(affiliation == null ? null : MUCAffiliation.fromString(affiliation),
                    role == null ? null : MUCRole.fromString(role), actor, reason,
                    jid == null ? null : JidCreate.from(jid), nick == null ? null : Resourcepart.from(nick), version, listVersion);
        }
    }
}
