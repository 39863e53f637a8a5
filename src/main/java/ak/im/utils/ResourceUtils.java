/*
 * Small helpers for strings, user and group names, and JIDs. Many of them read the app context,
 * the app config or the group manager, so they need the app set up before use. getStrByResId backs
 * the tip builders, and memberName turns a JID into the name a group shows for it.
 */
package ak.im.utils;

import ak.im.AppContext;
import ak.im.sdk.manager.AppConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResourceUtils {
    /**
     * The digits 0 to 9 in a random order, for a keypad.
     */
    public static List<String> randomArr() {
        List<String> digits = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            digits.add(String.valueOf(i));
        }
        // Shuffles with the default random source, on a fresh list each call, so callers may
        // change the list.
        Collections.shuffle(digits);
        return digits;
    }

    public static boolean empty(String s) {
        // Unlike isEmptyString, blanks count as text here: " " gives false.
        return s == null || s.isEmpty();
    }

    public static String getStrByResId(int resId, Object... formatArgs) {
        // With no arguments the string comes back as stored, without formatting, so a literal % in
        // it is left alone.
        return formatArgs.length == 0 ? AppContext.get().getString(resId) : AppContext.get().getString(resId, formatArgs);
    }

    /**
     * The phone saved for the account of that user name.
     */
    public static String getCellphoneByName(String name) {
        AppConfigManager config = AppConfigManager.getInstance();
        // Only the account that is logged in has a phone here; any other name, or null, gives
        // null.
        return name != null && name.equals(config.getUsername()) ? config.getPhone() : null;
    }

    /**
     * The JID of the user with that name on the chosen server.
     */
    public static String getSessionIdByName(String name, String username) {
        return name + "#" + username;
    }

    public static String getJidByName(String name) {
        // Appends the XMPP domain of the current server after "@".
        return name + "@" + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    /**
     * A new message's unique id.
     */
    public static String genMessageUniqueId() {
        // A random UUID, 36 characters with hyphens.
        return java.util.UUID.randomUUID().toString();
    }

    /**
     * Null, empty or only blanks.
     */
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * The text with the separator that joins name parts in front, e.g. "Sales" gives "·Sales";
     * empty text stays empty.
     */
    public static String getStringWithSymbolPrefix(String s) {
        return s == null || s.isEmpty() ? "" : "\u00b7" + s;
    }

    /**
     * The local part of a JID ("alice@host" gives "alice").
     */
    public static String getUserNameByJid(String jid) {
        // Without "@" the whole text comes back; "@host" gives "".
        return jid == null ? null : jid.split("@")[0];
    }

    /**
     * The tip shown in a group when its owner turns screenshot punishment on or off.
     */
    public static String generateGroupTipsContentScreenShotPunlish(String groupName, String owner, boolean on) {
        return getStrByResId(on ? ak.im.R.string.screenshot_punish_on_tips : ak.im.R.string.screenshot_punish_off_tips);
    }

    /**
     * A group tip naming the member (and the operator, when there is one) as the group shows them.
     */
    public static String generateGroupTipsContent(int resId, String groupJid, String memberJid, String operatorJid) {
        // groupJid and memberJid must not be null; the group is found by the part of groupJid
        // before "@".
        ak.im.module.Group group = ak.im.sdk.manager.GroupManager.getInstance().getGroupBySimpleName(groupJid.split("@")[0]);
        // The member fills the first format argument and the operator the second, or "" when there
        // is no operator.
        return ak.im.AppContext.get().getString(resId, memberName(group, memberJid), operatorJid == null ? "" : memberName(group, operatorJid));
    }

    private static String memberName(ak.im.module.Group group, String jid) {
        // The part after "/" is cut off before the lookup, so "bob@host/phone" is looked up as
        // "bob@host".
        ak.im.module.GroupUser member = group == null ? null : group.getMemberByJID(jid.split("/")[0]);
        // When the group or the member is unknown, the local part is shown instead, e.g. "bob".
        return member != null ? member.getDisplayName() : jid.split("@")[0];
    }

    public static String getEmptyStr() {
        return "";
    }

    /** The full name of our group with this simple name; null when we are not in it. */
    public static String getGroupNameBySimpleName(String simpleName) {
        ak.im.module.Group group = ak.im.sdk.manager.GroupManager.getInstance().getGroupBySimpleName(simpleName);
        return group == null ? null : group.getName();
    }
}
