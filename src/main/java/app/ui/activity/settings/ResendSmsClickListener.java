/*
 * Handles a tap on the resend button of the unbind screen. It hides the keyboard, shows a progress
 * dialog that cannot be cancelled and posts an SmsCodeRequestEvent, so the activity asks for a new
 * code on an EventBus background thread. It then greys out the resend button and queues a
 * 30-second countdown on the activity's SMS worker. The countdown reports back through
 * SmsCountdownListener, which reaches the activity through this listener's field.
 */
package app.ui.activity.settings;

import ak.im.R;
import ak.worker.CountDownHandler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import de.greenrobot.event.EventBus;

import me.jessyan.autosize.AutoSize;

class ResendSmsClickListener implements android.view.View.OnClickListener {
    final UnBindIngPhoneActivity activity;

    ResendSmsClickListener(UnBindIngPhoneActivity unbindingphoneactivity) {
        this.activity=unbindingphoneactivity;
    }

    @Override
    public void onClick(View view) {
        View focused = activity.getCurrentFocus();
        if (focused != null)
            activity.hideKeyboard(focused.getWindowToken());
        activity.progressDialog=new ProgressDialog(activity.context);
        activity.progressDialog=new ProgressDialog(activity.context);
        activity.progressDialog.setTitle(activity.getString(R.string.get_smscode_for_securityPhone));
        activity.progressDialog.setCancelable(false);
        if (activity.context instanceof Activity) {
            AutoSize.cancelAdapt((Activity) activity.context);
        }
        activity.progressDialog.show();
        EventBus.getDefault().post(activity.new SmsCodeRequestEvent());
        activity.disableResendButton();
        // The 30 matches the "30" label that disableResendButton writes, so the text and the timer
        // start from the same value.
        CountDownHandler timer = new CountDownHandler(
                30
                , new SmsCountdownListener(this));
        activity.smsWorker.addHandler(timer);
    }
}
