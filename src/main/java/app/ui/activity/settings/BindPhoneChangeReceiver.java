/*
 * Closes the unbinding screen on any broadcast it gets; the intent's contents are not read.
 */
package app.ui.activity.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The security phone changed elsewhere: what this screen would unbind is no longer there.
 */
class BindPhoneChangeReceiver extends BroadcastReceiver {
    final UnBindIngPhoneActivity activity;

    BindPhoneChangeReceiver(UnBindIngPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
