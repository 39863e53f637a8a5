/*
 * Holds a screen, a callee and a call type. makeCall asks the VoIP engine whether a call can be
 * placed and, when it cannot, logs the callee and type and shows a toast.
 */
package ak.im.utils;

import ak.im.R;
import ak.im.module.User;
import app.im.ui.activity.IBaseActivity;

import org.pjsip.pjsua2.app.VoIpManager;

/**
 * Places a voice (type 1) or video call to a user through the VoIP engine.
 */
public class CallHelper {
    private final IBaseActivity activity;
    private final User user;
    private final int type;

    public CallHelper(IBaseActivity activity, User user, int type) {
        this.activity = activity;
        this.user = user;
        this.type = type;
    }

    public void makeCall() {
        // Only this unavailable case produces visible output here.
        if (!VoIpManager.getInstance().isCallAvailable()) {
            Logger.w("CallHelper", "no call engine, call to " + user.getName() + " (type " + type + ") not placed");
            activity.showToast(R.string.call_not_available);
        }
    }
}
