/*
 * Reports the satellite mode's connection state, and the check always answers false whatever the
 * app is doing.
 */
package ak.im.modules.mimotalk;

/**
 * MimoTalk: messages over a satellite device instead of the server.
 */
public class MimoTalkHelper {
    /**
     * True in MimoTalk mode without a server connection. The app is never in that mode, so logins
     * go to the server.
     */
    public static boolean isMimoTalkNotConnected() {
        return false;
    }
}
