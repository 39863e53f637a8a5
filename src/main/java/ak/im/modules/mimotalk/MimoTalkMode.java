package ak.im.modules.mimotalk;

/**
 * MimoTalk (BDS) mode: messages over a satellite device. No such device can be attached here, so
 * the app is never in this mode.
 */
public class MimoTalkMode {
    public static boolean isBDSMode() {
        return false;
    }
}
