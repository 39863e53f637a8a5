/*
 * Broadcast targets travel as one comma-joined JID string: getBroadcastName makes it and
 * forwardConfirm splits it again. After a confirmation dialog that lists the receivers by display
 * name, each receiver is checked for send permission. Each permitted receiver gets its own clone
 * of the message, stamped as a fresh outgoing message. The clone is saved locally and announced
 * with an EBSendMessage event.
 */
package ak.im.sdk.manager;

import ak.event.EBSendMessage;
import ak.im.R;
import ak.im.module.ChatMessage;
import ak.im.module.User;
import ak.im.utils.ChatUtils;
import ak.im.utils.DateUtil;
import ak.im.utils.EventBusUtils;
import ak.im.utils.ResourceUtils;
import app.im.ui.activity.IBaseActivity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sending one message to several receivers, named together by their JIDs.
 */
public class BroadcastManager {
    public static String getBroadcastName(List<String> jids) {
        // For example, ["a@h", "b@h"] gives "a@h,b@h", the form forwardConfirm splits on commas.
        return TextUtils.join(",", jids);
    }

    /**
     * Asks whether to send the message to the receivers; on yes it goes to each that may get it,
     * and done runs (with no message, done only: the caller sends what its purpose holds).
     */
    public static void forwardConfirm(IBaseActivity base, String receivers, String purpose, ChatMessage message, Runnable done) {
        // Null or empty receivers end here with no dialog, and done does not run.
        if (TextUtils.isEmpty(receivers)) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (String jid : receivers.split(",")) {
            User user = ContactManager.getInstance().getUserIncontacters(jid);
            // A receiver who is not a contact is listed by its raw JID.
            names.add(user == null ? jid : user.getDisplayName());
        }
        base.showTIPAlertDialog(base.getContext().getString(R.string.forward_to_x, TextUtils.join(", ", names)), v -> {
            base.dismissAlertDialog();
            for (String jid : message == null ? new String[0] : receivers.split(",")) {
                // The chat type is "group" when GroupManager knows the JID's simple name as a
                // group, otherwise "single".
                String chatType = GroupManager.getInstance().isGroupExist(GroupManager.getInstance().getSimpleNameByGroupname(jid)) ? "group" : "single";
                String result = ChatUtils.checkSendPermissionAndChatMessageExist(jid, chatType, message.getType(), "never_burn", message.getUniqueId(), false);
                // Any other result is text for the user. It is shown as a toast, that receiver is
                // skipped, and the rest are still sent.
                if (!"C-S-M-P".equals(result)) {
                    base.showToast(result);
                    continue;
                }
                ChatMessage copy;
                try {
                    // Each receiver gets a separate clone, so the fields set below never touch the
                    // original or another receiver's copy. A failed clone skips the receiver
                    // without a message.
                    copy = (ChatMessage) message.clone();
                } catch (CloneNotSupportedException e) {
                    continue;
                }
                long now = DateUtil.getRightTime();
                // A new unique id, sender, direction and status make the copy a new outgoing
                // message. The -1 sequence number and cleared quote info replace what came from
                // the original.
                copy.setUniqueId(ResourceUtils.genMessageUniqueId());
                copy.setWith(jid);
                copy.setFrom(ContactManager.getInstance().getUserMe().getJID());
                copy.setChatType(chatType);
                copy.setDir("send_message");
                copy.setStatus("inprogress");
                copy.setReadStatus("message_default_receipt");
                copy.setTimestamp(String.valueOf(now));
                copy.setTime(DateUtil.getDate(now));
                copy.setmSeqNO(-1L);
                ChatUtils.clearRefInfo(copy);
                // The row id returned by the local save becomes the copy's id before the send
                // event goes out.
                copy.setId(MessageManager.getInstance().saveIMMessage(copy) + "");
                EventBusUtils.sendEvent(new EBSendMessage(copy));
            }
            // Runs after the loop on every confirmation, including when receivers were skipped and
            // when message is null.
            done.run();
        });
    }
}
