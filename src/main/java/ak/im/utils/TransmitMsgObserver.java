/*
 * The last step of forwarding one message. The message is added to MessageManager's tmp store, the
 * chat with "with" opens with it in the given chat type, and the picker activity finishes. Errors
 * only go to ChatUtils.logRXException.
 */
package ak.im.utils;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.rx.BaseObserver;
import android.app.Activity;

/**
 * Opens the chat to forward into with the message (kept in the tmp store); a refusal is shown.
 */
class TransmitMsgObserver extends BaseObserver<ChatMessage> {
    private final Activity ac;
    private final String with;
    private final ChatMessage message;
    private final String chatType;

    TransmitMsgObserver(Activity ac, String with, ChatMessage message, String chatType) {
        this.ac = ac;
        this.with = with;
        this.message = message;
        this.chatType = chatType;
    }

    @Override
    public void onNext(ChatMessage msg) {
        // The message is stored before the chat starts, so it is already in the tmp store when the
        // chat opens.
        MessageManager.addOneMsgIntoTmp(msg);
        ChatUtils.startChatActivity(ac, with, msg, chatType, null);
        ac.finish(); // the picker goes once the chat opened, as after several messages (doTransmitMessages)
    }

    @Override
    public void onError(Throwable e) {
        ChatUtils.logRXException(e);
    }
}
