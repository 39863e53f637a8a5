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
}
