/*
 * Builds and receives the control messages of unstable chats. It also holds the id and JID of the
 * chat that is active and the time of the invite. getUnStableChatCtrlMessage builds an outgoing
 * control message. handleCtrlMessage reads an incoming one and either pushes an invite into a
 * PublishSubject or vibrates the phone. Invites go to a single UnstableChatInviteObserver, which
 * the constructor subscribes, so each invite is handled by it as soon as it is pushed.
 */
package ak.im.sdk.manager;

import ak.im.AppContext;
import ak.im.utils.Logger;

import android.content.Context;
import android.os.Vibrator;

import io.reactivex.subjects.PublishSubject;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Unstable (short-lived, call-like) chats. Their control messages come as chat messages carrying
 * {@code <unstablechat xmlns=CTRL_NS type=... chatid=.../>}: "launch_unstablechat" invites me
 * (UnstableChatInviteObserver takes it), "launch_unstablechat_ring" rings the phone.
 */
public class UnstableChatManager {
    public static final String CTRL_NS = "http://akey.im/protocol/xmpp/message/unstablechat";
    private static final String TAG = "UnstableChatManager";
    private static final UnstableChatManager instance = new UnstableChatManager();
    private final PublishSubject<UnstableChatEvent> invites = PublishSubject.create();
    private String mActiveUnstableChatID;
    private String mActiveUnstableChatJID;
    private long mInviteTime;

    private UnstableChatManager() {
        // Subscribing here, before any message can arrive, matters because a PublishSubject drops
        // items that have no subscriber.
        invites.subscribe(new UnstableChatInviteObserver(this));
    }

    public static UnstableChatManager getIntance() {
        return instance;
    }

    /** An invite: the chat's id and the bare JID of the one who invites. */
    public static class UnstableChatEvent {
        final String chatId;
        final String jid;

        UnstableChatEvent(String chatId, String jid) {
            this.chatId = chatId;
            this.jid = jid;
        }
    }

    /**
     * The owner of an unstable chat that myJid starts with aim: the one who starts it.
     */
    public String getUnstableChatOwner(String myJid, String aim) {
        // The aim argument does not affect the result.
        return myJid;
    }

    /**
     * Keeps an unstable chat's message as it is now (they are kept with the others).
     */
    public void updateUnStableIMMessage(ak.im.module.ChatMessage message) {
        MessageManager.getInstance().updateIMMessage(message);
    }

    public void setmActiveUnstableChatID(String id) {
        mActiveUnstableChatID = id;
    }

    public void setmActiveUnstableChatJID(String jid) {
        mActiveUnstableChatJID = jid;
    }

    public String getmActiveUnstableChatJID() {
        return mActiveUnstableChatJID;
    }

    public void setmInviteTime(long time) {
        mInviteTime = time;
    }

    /** A control message of type ctrl about chat chatId, from one bare JID to another. */
    public Message getUnStableChatCtrlMessage(String chatId, String from, String to, String ctrl) {
        try {
            Message message = new Message(JidCreate.from(to), Message.Type.chat);
            message.setFrom(JidCreate.from(from));
            message.addExtension(StandardExtensionElement.builder("unstablechat", CTRL_NS)
                    .addAttribute("type", ctrl).addAttribute("chatid", chatId).build());
            return message;
        } catch (XmppStringprepException e) {
            // A JID that fails stringprep is rethrown unchecked, so callers need not handle the
            // checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    /** A control message that came from the bare JID from (MessageListenerManager hands it on). */
    void handleCtrlMessage(String from, StandardExtensionElement ctrl) {
        String type = ctrl.getAttributeValue("type");
        String chatId = ctrl.getAttributeValue("chatid");
        Logger.i(TAG, type + " from " + from + " chat " + chatId);
        if ("launch_unstablechat".equals(type)) {
            invites.onNext(new UnstableChatEvent(chatId, from));
        } else if ("launch_unstablechat_ring".equals(type) && chatId.equals(mActiveUnstableChatID)) {
            Vibrator vibrator = (Vibrator) AppContext.get().getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern starts at once and gives three one-second pulses with one-second gaps,
            // about five seconds in all; -1 plays it once without repeating.
            vibrator.vibrate(new long[]{0, 1000, 1000, 1000, 1000, 1000}, -1);
        }
    }
}
