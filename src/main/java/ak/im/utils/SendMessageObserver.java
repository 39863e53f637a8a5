/*
 * The last step of a send stream: each message that arrives is saved, then announced on the event
 * bus as an EBSendMessage. An error ends the stream, goes to BaseObserver first, and then its
 * message is shown as a short toast.
 */
package ak.im.utils;

import ak.event.EBSendMessage;
import ak.im.module.ChatMessage;
import ak.rx.BaseObserver;
import android.widget.Toast;
import app.im.ui.activity.ActivitySupport;

/**
 * Sends each message that passed the check; a refusal is shown as its text.
 */
class SendMessageObserver extends BaseObserver<ChatMessage> {
    private final ActivitySupport support;
    private final String aim;
    private final String chatType;

    SendMessageObserver(ActivitySupport support, String aim, String chatType) {
        this.support = support;
        this.aim = aim;
        this.chatType = chatType;
    }

    @Override
    public void onNext(ChatMessage message) {
        // stored first, as every sender does, so that its chat shows it
        message.setId(ak.im.sdk.manager.MessageManager.getInstance().saveIMMessage(message) + "");
        // The event goes out only after the stored id is set, so whoever receives it sees that id.
        EventBusUtils.sendEvent(new EBSendMessage(message));
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        Toast.makeText(support, e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
