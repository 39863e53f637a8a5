/*
 * Serves one conversation, fixed by with and chatType at construction. loadMessages pushes the
 * stored messages to the view and clears the unread counts. sendText and send check the user's
 * permission, store the message, add it to the view and announce it on the event bus, in that
 * order.
 */
package app.presenter.impl;

import ak.event.EBSendMessage;
import ak.im.module.ChatMessage;
import ak.im.module.Conversation;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.ui.view.contract.ChatMessageListView;
import ak.im.utils.ChatUtils;
import ak.im.utils.EventBusUtils;

import java.util.Collections;

/**
 * A conversation's messages for its screen: loaded from the database (and marked read), and the
 * messages the user sends.
 */
public class ChatPresenterImpl {
    private final ChatMessageListView view;
    private final String with;
    private final String chatType;

    public ChatPresenterImpl(ChatMessageListView view, String with, String chatType) {
        this.view = view;
        this.with = with;
        this.chatType = chatType;
    }

    /**
     * Shows the stored messages, newest at the bottom, and marks the received ones read.
     */
    public void loadMessages() {
        // Each call replaces the view's data with the whole list from getMessagesByWith; there is
        // no paging here.
        view.refreshData(MessageManager.getInstance().getMessagesByWith(with));
        // A bare Conversation that carries only with is what the unread-clearing call is given.
        Conversation conversation = new Conversation();
        conversation.setWith(with);
        SessionManager.getInstance().cleanAllUnreadMsgRemoteAndLocalByWith(conversation, chatType);
    }

    /**
     * Reloads the full list and clears unread counts again, exactly as loadMessages does.
     */
    public void jumpToMessageListBottom() {
        loadMessages();
    }

    public boolean beforeOpCheckMessageAttach(ChatMessage message, boolean sendHint) {
        return ChatUtils.beforeOpCheckMessageAttach(message, sendHint, true, 0);
    }

    /**
     * Tests the chatType it is given, not the conversation's own.
     */
    public boolean isChannelLike(String chatType) {
        return "channel".equals(chatType) || "bot".equals(chatType);
    }

    /**
     * Sends the typed text; false when there is nothing to send or the user may not send here.
     */
    public boolean sendText(String input) {
        // A null result means there is nothing to send, and no message is created.
        String text = ChatUtils.checkTextBeforeSend(input);
        if (text == null) {
            return false;
        }
        // Text messages are always created as never_burn, with null and an empty string for the
        // last two arguments.
        return send(MessageManager.generateOneTextMessage(text, chatType, with, "never_burn", null, ""));
    }

    /**
     * Sends a new message here (a text, picture, file or forwarded copy); false when the user may not
     * send it here.
     */
    public boolean send(ChatMessage message) {
        String permission = ChatUtils.checkSendMessagePermission(with, chatType, message.getType(), "never_burn");
        // Any answer other than C-S-M-P counts as a refusal, and that answer is shown in a toast
        // as it is.
        if (!"C-S-M-P".equals(permission)) {
            view.getIBaseActivity().showToast(permission);
            return false;
        }
        // The message is stored first and takes as its id whatever saveIMMessage returns, as a
        // string; only then do the view and the event bus see it.
        message.setId(MessageManager.getInstance().saveIMMessage(message) + "");
        view.addData(Collections.singletonList(message));
        EventBusUtils.sendEvent(new EBSendMessage(message));
        return true;
    }
}
