package ak.im.sdk.manager;

/**
 * Unstable (short-lived, call-like) chats.
 */
public class UnstableChatManager {
    private static final UnstableChatManager instance = new UnstableChatManager();

    public static UnstableChatManager getIntance() {
        return instance;
    }

    /**
     * The owner of an unstable chat that myJid starts with aim: the one who starts it.
     */
    public String getUnstableChatOwner(String myJid, String aim) {
        return myJid;
    }

    /**
     * Keeps an unstable chat's message as it is now (they are kept with the others).
     */
    public void updateUnStableIMMessage(ak.im.module.ChatMessage message) {
        MessageManager.getInstance().updateIMMessage(message);
    }

    /** The JID of the peer in the unstable chat going on now; null when none. */
    private String mActiveUnstableChatJID;

    public String getmActiveUnstableChatJID() {
        return mActiveUnstableChatJID;
    }

    public void setmActiveUnstableChatJID(String jid) {
        mActiveUnstableChatJID = jid;
    }
}
