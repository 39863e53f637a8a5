/*
 * Answers whether satellite mode is on, and always returns false.
 */
package ak.im.modules.mimotalk;

/**
 * MimoTalk (BDS) mode: messages over a satellite device. The app is never in this mode.
 */
public class MimoTalkMode {
    public static boolean isBDSMode() {
        return false;
    }
}
