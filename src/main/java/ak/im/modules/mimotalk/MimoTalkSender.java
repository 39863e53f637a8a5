package ak.im.modules.mimotalk;

/**
 * Sends over a satellite device. No such device can be attached here.
 */
public class MimoTalkSender {
    private static final MimoTalkSender instance = new MimoTalkSender();

    public static MimoTalkSender obtainInstance() {
        return instance;
    }

    public boolean checkIsConnectedToSatelliteDevice() {
        return false;
    }
}
