/*
 * Offers one shared sender through obtainInstance. Its connection check always reports no
 * satellite device, and each prepare method, one per outgoing channel, returns at once without
 * using the jid, the activity or the checkDevice flag. Callers may call any of them in any order,
 * because nothing is queued, shown or sent.
 */
package ak.im.modules.mimotalk;

/**
 * Sends over a satellite device; none is connected, so nothing goes out.
 */
public class MimoTalkSender {
    /**
     * Created eagerly when the class loads, so every caller shares this one object.
     */
    private static final MimoTalkSender instance = new MimoTalkSender();

    public static MimoTalkSender obtainInstance() {
        return instance;
    }

    public boolean checkIsConnectedToSatelliteDevice() {
        return false;
    }

    /** Nothing to send through without the device. */
    public void prepareSendWeChatMessage(String jid, app.im.ui.activity.IBaseActivity activity) {
    }

    /** Nothing to send through without the device. */
    public void prepareSendThurayaMessage(String jid, app.im.ui.activity.IBaseActivity activity) {
    }

    /** Nothing to send through without the device. */
    public void prepareSendWhatsAppMessage(String jid, app.im.ui.activity.IBaseActivity activity) {
    }

    /** Nothing to send through without the device. */
    public void prepareSendSMSMessage(String jid, app.im.ui.activity.IBaseActivity activity) {
    }

    /** Nothing to send through without the device. */
    public void prepareSendEmailMessage(String jid, app.im.ui.activity.IBaseActivity activity) {
    }

    /** Nothing to send through without the device. */
    public void prepareSendBDMessage(String jid, app.im.ui.activity.IBaseActivity activity, boolean checkDevice) {
    }
}
