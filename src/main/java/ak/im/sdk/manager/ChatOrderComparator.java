/*
 * Orders conversations for the chat list: pinned conversations come before unpinned ones, and
 * within each group newer ones come first. Each side's stick time comes from the manager matching
 * its chat type, looked up by the part of its peer address before "@". An unknown chat type or a
 * missing record counts as not pinned.
 */
package ak.im.sdk.manager;

import ak.im.module.BotInfo;
import ak.im.module.ChannelInfo;
import ak.im.module.Conversation;
import ak.im.module.Group;
import ak.im.module.User;

import java.util.Comparator;

class ChatOrderComparator implements Comparator<Conversation> {

    final SessionManager manager;

    ChatOrderComparator(SessionManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(Conversation chatInfo, Conversation that) {
        // A stick value of 0 means not pinned, and any positive value is used as a pin time
        // alongside the message timestamps.
        long leftStick = 0, rightStick = 0;
        if ("channel".equals(chatInfo.getChatType())) {
            ChannelInfo info = ChannelManager.getSingleton().getChannelByName(chatInfo.getWith().split("@")[0]);
            if (null != info) {
                leftStick = info.stickTime;
            }
        } else if ("bot".equals(chatInfo.getChatType())) {
            BotInfo info = BotManager.getSingleton().getBotByName(chatInfo.getWith().split("@")[0]);
            if (null != info) {
                leftStick = info.stickTime;
            }
        } else if ("single".equals(chatInfo.getChatType())) {
            User userInfo = ContactManager.getInstance().getUserInfoByName(chatInfo.getWith().split("@")[0]);
            if (null != userInfo) {
                leftStick = userInfo.getStick();
            }
        } else if ("group".equals(chatInfo.getChatType())) {
            Group group = GroupManager.getInstance().getGroupBySimpleName(chatInfo.getWith().split("@")[0]);
            if (null != group) {
                leftStick = group.getStick();
            }
        }
        if ("channel".equals(that.getChatType())) {
            ChannelInfo info = ChannelManager.getSingleton().getChannelByName(that.getWith().split("@")[0]);
            if (null != info) {
                rightStick = info.stickTime;
            }
        } else if ("bot".equals(that.getChatType())) {
            BotInfo info = BotManager.getSingleton().getBotByName(that.getWith().split("@")[0]);
            if (null != info) {
                rightStick = info.stickTime;
            }
        } else if ("single".equals(that.getChatType())) {
            User userInfo = ContactManager.getInstance().getUserInfoByName(that.getWith().split("@")[0]);
            if (null != userInfo) {
                rightStick = userInfo.getStick();
            }
        } else if ("group".equals(that.getChatType())) {
            Group group = GroupManager.getInstance().getGroupBySimpleName(that.getWith().split("@")[0]);
            if (null != group) {
                rightStick = group.getStick();
            }
        }
        // Timestamps must be decimal strings; a null or non-numeric value makes parseLong throw
        // NumberFormatException out of compare.
        long thisTime = Long.parseLong(chatInfo.getTimestamp());
        long thatTime = Long.parseLong(that.getTimestamp());
        if (leftStick > 0 && rightStick > 0) {
            // In fixed-top mode two pinned chats are ordered by pin time alone, with the most
            // recently pinned first.
            if (AppConfigManager.getInstance().isFixedTopChat()) {
                return Long.compare(rightStick, leftStick);
            }
            // Otherwise each pinned chat ranks by the later of its last activity and its pin time.
            // For example, one pinned at 100 with a message at 250 (max 250) sorts above one
            // pinned at 200 with a message at 150 (max 200).
            long thisMax = Math.max(thisTime, leftStick);
            long thatMax = Math.max(thatTime, rightStick);
            return Long.compare(thatMax, thisMax);
        } else if (leftStick > 0 || rightStick > 0) {
            // When exactly one side is pinned, that side goes first whatever the timestamps.
            return leftStick > 0 ? -1 : 1;
        } else {
            // When neither side is pinned, chats sort by descending timestamp, and equal
            // timestamps compare as 0.
            if (thisTime > thatTime) {
                return -1;
            } else if (thisTime < thatTime) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
