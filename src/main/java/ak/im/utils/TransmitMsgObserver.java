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
    private final String targetType;
    private final ChatMessage message;
    private final String transmitTo;

    TransmitMsgObserver(Activity ac, String targetType, ChatMessage message, String transmitTo) {
        this.ac = ac;
        this.targetType = targetType;
        this.message = message;
        this.transmitTo = transmitTo;
    }

    @Override
    public void onNext(ChatMessage msg) {
        MessageManager.addOneMsgIntoTmp(msg);
        ChatUtils.startChatActivity(ac, targetType, msg, transmitTo, null);
        ac.finish(); // the picker goes once the chat opened, as after several messages (doTransmitMessages)
    }

    @Override
    public void onError(Throwable e) {
        ChatUtils.logRXException(e);
    }
}
