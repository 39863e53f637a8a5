/*
 * Receives the chat and group-chat message stanzas and the presences that a Smack connection
 * delivers, and turns them into stored conversation messages or other local changes. listen
 * registers the shared singleton as the message listener and hands it to a presence listener.
 * processStanza then checks each message's extensions in a fixed order: group update, review
 * destroy, unstable-chat control, group chat, and finally read, destroy or body. Group updates are
 * parsed here and queued as a task on MessageManager. Stored messages are saved through
 * MessageManager, and the app is then told to refresh; one-to-one, bot, channel and notification
 * messages also go to a ChatUtils dispatcher.
 */
package ak.im.sdk.manager;

import ak.im.AppContext;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import com.asim.protobuf.Akeychat;
import app.comm.Base64Codec;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.R;
import ak.im.module.IMMessage;
import ak.im.utils.AvatarPathUtils;
import ak.im.utils.FileUtils;
import ak.im.utils.Logger;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smackx.delay.DelayInformationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Takes the chat messages the server delivers: a message with a body is stored as a received,
 * unread message; a read notice marks sent messages read; a destroy notice deletes messages.
 */
public class MessageListenerManager implements StanzaListener {
    private static final String TAG = "MessageListenerManger";
    private static final String UPDATE_NS = "http://akey.im/protocol/xmpp/message/mucroomupdate";
    static final String ATTACHMENT_NS = "http://akey.im/protocol/xmpp/message/attachment";
    /**
     * Built eagerly, so every connection passed to listen feeds this same object and its state.
     */
    private static final MessageListenerManager instance = new MessageListenerManager();

    public static MessageListenerManager getInstance() {
        return instance;
    }

    /**
     * Registration is asynchronous, so processStanza and the presence listener may run on Smack
     * executor threads rather than on the caller's thread.
     */
    public void listen(XMPPConnection connection) {
        connection.addAsyncStanzaListener(this, new OrFilter(MessageTypeFilter.CHAT, MessageTypeFilter.GROUPCHAT));
        // The provider for the MUC user "x" element is registered before the presence listener is
        // added, so presences handled by that listener are parsed by this provider.
        org.jivesoftware.smack.provider.ProviderManager.addExtensionProvider("x",
                org.jivesoftware.smackx.muc.packet.MUCUser.NAMESPACE, new app.smack.MucItem.UserProvider());
        connection.addAsyncStanzaListener(new MucPresenceListener(this), org.jivesoftware.smack.filter.StanzaTypeFilter.PRESENCE);
    }

    /**
     * A file, image or voice message, or an article: an image is fetched at once, a file waits until
     * it is opened ("undownload").
     */
    private static void takeAttachment(ChatMessage chatMessage, StandardExtensionElement element) {
        // The type is set before any early return, so cards and articles keep the type the element
        // gives.
        String type = element.getAttributeValue("type");
        chatMessage.setType(type);
        if ("articles".equals(type)) {
            IMMessage.ArticleMsgInfo article = new IMMessage.ArticleMsgInfo();
            article.title = element.getAttributeValue("name");
            article.url = element.getAttributeValue("url");
            // Sharing stays allowed unless the attribute is exactly "false": a missing attribute
            // or "FALSE" both give true.
            article.allowShare = !"false".equals(element.getAttributeValue("allowShare"));
            chatMessage.setArticlesInfo(new ArrayList<>(Collections.singletonList(article)));
            return;
        }
        if (element.getAttributeValue("key") == null) { // a card or a shared web page: its content tells it all
            return;
        }
        Attachment att = new Attachment();
        att.setKey(element.getAttributeValue("key"));
        // The local path is the conversation's image folder followed by a file name derived from
        // the key, so the same key in the same conversation always maps to the same file.
        att.setSrcUri(FileUtils.getImagePathByWith(chatMessage.getWith()) + AvatarPathUtils.getLocalSrcImageNameByKey(att.getKey()));
        att.setFileStatus("undownload");
        chatMessage.setStatus("undownload");
        chatMessage.setAttachment(att);
        // Only images are downloaded here, synchronously on the listener thread. If the download
        // fails, both statuses stay "undownload". Audio is fetched later in processStanza, after
        // the message is saved.
        if ("image".equals(type) && FileUtils.download(att.getKey(), att.getSrcUri())) {
            att.setFileStatus("download");
            chatMessage.setStatus("download");
        }
    }

    /**
     * A change of a group's properties, which the server sends its members (GroupUpdateTask
     * applies it to the group here).
     */
    private void takeGroupUpdate(Message message, StandardExtensionElement update, String room) {
        // The room argument is the sender's bare JID, and the group is looked up by the simple
        // name derived from it.
        Group group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(room));
        if (group == null) {
            Logger.w(TAG, "update of unknown group " + room);
            return;
        }
        try {
            // The element text is Base64-decoded and then parsed as a protobuf message. A missing
            // text, bad Base64 or a parse error all land in the catch, and the update is dropped
            // after a warning.
            Akeychat.MucRoomUpdatePresenceMessage updateMessage =
                    Akeychat.MucRoomUpdatePresenceMessage.parseFrom(Base64Codec.decode(update.getText()));
            // The update is not applied on this thread; it is queued through
            // MessageManager.addDBHandler.
            MessageManager.getInstance().addDBHandler(new GroupUpdateTask(this, updateMessage, group, message));
        } catch (Exception e) {
            Logger.w(TAG, "bad group update:" + e);
        }
    }

    /**
     * A group's message, from its room: the sender is the member whose nickname the room gives
     * (the user name); one the user sent comes back from the room and is already stored.
     */
    private static void takeGroupMessage(Message message, String room) {
        // Because && binds tighter than ||, the duplicate lookup runs only when the stanza has an
        // id. A message with no body, or one with no nickname resource (the room itself), is
        // ignored.
        if (message.getBody() == null || message.getFrom().getResourceOrNull() == null
                || message.getStanzaId() != null && MessageManager.getInstance().getOneMessageByUniqueId(message.getStanzaId()) != null) {
            return;
        }
        String sender = message.getFrom().getResourceOrNull().toString();
        // A message from the user that is not found by its id is still stored, but as sent and
        // successful rather than as unread.
        boolean mine = sender.equals(AppConfigManager.getInstance().getUsername());
        Date delay = DelayInformationManager.getDelayTimestamp(message);
        // For delayed (history) delivery the delay stamp is used, otherwise the local clock. The
        // same value serves as both the timestamp and the sequence number, so messages sort by it.
        long time = delay == null ? System.currentTimeMillis() : delay.getTime();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setUniqueId(message.getStanzaId() == null ? UUID.randomUUID().toString() : message.getStanzaId());
        chatMessage.setWith(room);
        chatMessage.setFrom(sender + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        chatMessage.setChatType("group");
        chatMessage.setType("text");
        chatMessage.setContent(message.getBody());
        chatMessage.setTimestamp(String.valueOf(time));
        chatMessage.setmSeqNO(time);
        chatMessage.setDir(mine ? "send_message" : "recv_message");
        chatMessage.setStatus(mine ? "success" : "received");
        chatMessage.setReadStatus(mine ? "message_default_receipt" : "unread");
        StandardExtensionElement review = message.getExtension("review", "http://akey.im/protocol/xmpp/message/review");
        if (review != null) { // a group review launched: the message stands for the review, by its id
            chatMessage.setType("muc_review");
            // For example, review id 42 gives unique id "muc_review.42". The duplicate check above
            // used the stanza id, not this derived id.
            chatMessage.setUniqueId("muc_review." + review.getAttributeValue("id"));
        }
        StandardExtensionElement attachment = message.getExtension("attachment", ATTACHMENT_NS);
        if (attachment != null) {
            // This runs after the review branch, so an attachment's type replaces both "text" and
            // "muc_review".
            takeAttachment(chatMessage, attachment);
        }
        MessageManager.getInstance().saveIMMessage(chatMessage);
        // Group messages get only the refresh broadcast; notifyReceived is never called for them.
        AppContext.sendRefreshMsgBroadcast();
    }

    private static List<String> ids(StandardExtensionElement element) {
        String ids = element.getAttributeValue("ids");
        // For example, "a,b" gives [a, b]; null or "" gives an empty list; "a,,b" gives [a, "",
        // b]. Entries are not trimmed, and the Arrays.asList result is fixed-size.
        return ids == null || ids.isEmpty() ? new ArrayList<>() : Arrays.asList(ids.split(","));
    }

    @Override
    public void processStanza(Stanza stanza) {
        // The cast relies on the filter in listen, which admits only chat and groupchat message
        // stanzas.
        Message message = (Message) stanza;
        // For group chat this is the room's JID; otherwise it is the peer's JID without its
        // resource.
        String with = message.getFrom().asBareJid().toString();
        StandardExtensionElement update = message.getExtension("mucroomupdate", UPDATE_NS);
        if (update != null) {
            takeGroupUpdate(message, update, with);
            return;
        }
        StandardExtensionElement reviewDestroyed = message.getExtension("reviewdestroy", "http://akey.im/protocol/xmpp/message/reviewdestroy");
        if (reviewDestroyed != null) {
            // The review id goes out twice, on the event bus and as an Android broadcast extra,
            // and nothing is stored.
            long id = Long.parseLong(reviewDestroyed.getAttributeValue("id"));
            ak.im.utils.EventBusUtils.sendEvent(new ak.event.RemoteDestroyReviewEvent(id));
            AppContext.get().sendBroadcast(new android.content.Intent(ak.im.BroadcastActions.REMOTE_DESTROY_REVIEW).putExtra("review_id", id));
            return;
        }
        StandardExtensionElement call = message.getExtension("unstablechat", UnstableChatManager.CTRL_NS);
        if (call != null) {
            UnstableChatManager.getIntance().handleCtrlMessage(with, call);
            return;
        }
        // The extensions checked above win over group handling, so a group message carrying an
        // update, review destroy or control element is not stored as a message.
        if (message.getType() == Message.Type.groupchat) {
            takeGroupMessage(message, with);
            return;
        }
        StandardExtensionElement read = message.getExtension("read", "http://akey.im/protocol/xmpp/message/read");
        StandardExtensionElement destroy = message.getExtension("destroy", "http://akey.im/protocol/xmpp/message/remotedestroy");
        // Read wins over destroy, and destroy wins over a body, so a message carrying both a read
        // element and a body only marks messages read.
        if (read != null) {
            MessageManager.getInstance().setSentMessagesRead(with, ids(read));
        } else if (destroy != null) {
            MessageManager.getInstance().deleteMessagesLocal(with, ids(destroy));
        } else if (message.getBody() != null) {
            Date delay = DelayInformationManager.getDelayTimestamp(message);
            long time = delay == null ? System.currentTimeMillis() : delay.getTime();
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setUniqueId(message.getStanzaId() == null ? UUID.randomUUID().toString() : message.getStanzaId());
            chatMessage.setWith(with);
            chatMessage.setFrom(with);
            // a bot's or a channel's message comes from its JID (ChatUtils.getBotJid / getChannelJid)
            chatMessage.setChatType(with.contains("@bot.") ? "bot" : with.contains("@channel.") ? "channel" : "single");
            chatMessage.setType("text");
            chatMessage.setContent(message.getBody());
            chatMessage.setTimestamp(String.valueOf(time));
            chatMessage.setmSeqNO(time);
            chatMessage.setDir("recv_message");
            chatMessage.setStatus("received");
            chatMessage.setReadStatus("unread");
            StandardExtensionElement notice = message.getExtension("notice", "http://akey.im/protocol/xmpp/message/notice");
            if (notice != null) {
                // a notice of the server's (an invitation): the notifications' conversation, by the notice's id
                chatMessage.setChatType("session_type_notification");
                chatMessage.setType("notice");
                chatMessage.setUniqueId(notice.getAttributeValue("id"));
                // addNotice receives the message before the attachment, burn and approval fields
                // below are set, and before it is saved.
                FriendNoticeManager.getInstance().addNotice(chatMessage);
            }
            StandardExtensionElement attachment = message.getExtension("attachment", ATTACHMENT_NS);
            if (attachment != null) {
                takeAttachment(chatMessage, attachment);
            }
            if (message.getExtension("burn", "http://akey.im/protocol/xmpp/message/burn") != null) {
                chatMessage.setDestroy("burn_after_read"); // opened once (ChatUtils.openBurnMessage), then destroyed
            }
            StandardExtensionElement approval = message.getExtension("approvalnotice", "http://akey.im/protocol/xmpp/message/approvalnotice");
            if (approval != null) {
                IMMessage.ApprovalNoticeInfo<Object> info = new IMMessage.ApprovalNoticeInfo<>();
                info.workflowid = approval.getAttributeValue("workflowid");
                info.workflowdefineid = approval.getAttributeValue("workflowdefineid");
                chatMessage.setApprovalNoticeInfo(info);
                // This replaces any earlier chat type, including the notification type set above,
                // and notifyReceived has no branch for "approval_notice".
                chatMessage.setChatType("approval_notice");
            }
            MessageManager.getInstance().saveIMMessage(chatMessage);
            // The type can only be "audio" if the attachment element set it; the download starts
            // after the save, so the record already exists.
            if ("audio".equals(chatMessage.getType())) {
                app.im.task.AudioDownloadTask.downloadAudio(chatMessage);
            }
            Logger.i(TAG, "message from " + with + " stored");
            AppContext.sendRefreshMsgBroadcast();
            // Notification happens after the save and the refresh broadcast.
            notifyReceived(chatMessage);
        }
    }

    /** A received message is notified by its kind (not while its chat is open). */
    private static void notifyReceived(ChatMessage m) {
        // Any kind not listed here, such as "group" or "approval_notice", is stored but not
        // dispatched.
        String kind = m.getChatType();
        if ("single".equals(kind)) ak.im.utils.ChatUtils.dispatchSingleMsg(m.getWith(), true, true);
        else if ("bot".equals(kind)) ak.im.utils.ChatUtils.dispatchBotMsg(m.getWith(), true);
        else if ("channel".equals(kind)) ak.im.utils.ChatUtils.dispatchChannelMsg(m.getWith(), true);
        else if ("session_type_notification".equals(kind)) ak.im.utils.ChatUtils.dispatchNotificationMsg(m, true);
    }

    /**
     * The app's core service while it runs (it sets itself here).
     */
    public ak.im.service.AKCoreService service;

    /**
     * A member came into the group: the group's conversation tells who invited whom.
     */
    void notifyMemberJoined(String roomJid, String memberJid, long time, String memberName, String inviterName) {
        // The group is found by the room JID's part before '@'.
        Group group = GroupManager.getInstance().getGroupBySimpleName(roomJid.split("@")[0]);
        GroupUser member = group.getMemberByName(memberName);
        GroupUser inviter = group.getMemberByName(inviterName);
        // Display names are used when the group knows the member; otherwise the raw names passed
        // in appear in the tip text.
        String content = AppContext.get().getString(R.string.x_invited_y, inviter == null ? inviterName : inviter.getDisplayName(),
                member == null ? memberName : member.getDisplayName());
        MessageManager.getInstance().generateOneTipsMessage(memberJid, roomJid, "group", "recv_message", time, content, false);
    }
}
