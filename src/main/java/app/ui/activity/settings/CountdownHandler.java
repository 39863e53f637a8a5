/*
 * Bound to the main looper, so messages may be sent from any thread while the button changes only
 * on the main thread.
 */
package app.ui.activity.settings;

import ak.im.R;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the resend countdown on the main thread: message 1 with the seconds left in arg1, message
 * 2 when it ended and the code may be sent again.
 */
class CountdownHandler extends Handler {
    final UnBindIngPhoneActivity activity;

    CountdownHandler(UnBindIngPhoneActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // The seconds come first: arg1 = 30 shows "30" followed by the resource text; other
            // message codes are ignored.
            activity.resendButton.setText(msg.arg1 + activity.getString(R.string.x_seconds_send_again));
        } else if (msg.what == 2) {
            activity.enableResendButton();
        }
    }
}
