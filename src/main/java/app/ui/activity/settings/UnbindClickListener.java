/*
 * Handles the unbind button. It hides the keyboard and reads the entered code, trimmed. Only when
 * the field is filled and the activity holds a reqId does it show a progress dialog that cannot be
 * cancelled and post a SetSecurityPhoneRequestEvent for the activity's background handler. The
 * debug line is logged even when nothing is sent.
 */
package app.ui.activity.settings;

import ak.im.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import de.greenrobot.event.EventBus;

import me.jessyan.autosize.AutoSize;

import ak.im.utils.Logger;

    class UnbindClickListener implements android.view.View.OnClickListener {
        final UnBindIngPhoneActivity activity;

        UnbindClickListener(UnBindIngPhoneActivity unbindingphoneactivity) {
            this.activity=unbindingphoneactivity;
        }

        @Override
        public void onClick(View view) {
            View focused = activity.getCurrentFocus();
            if (focused != null)
                activity.hideKeyboard(focused.getWindowToken());

            String verificationCode = activity.codeInput.getText().toString().trim();
            Logger.d("UnBindIngPhoneActivity", "start verification Code task");

            // Both checks must pass; a null reqId means no code id came from the intent or a
            // successful resend, and the tap sends nothing.
            if (activity.hasInputCode() && activity.reqId != null) {
                activity.progressDialog=new ProgressDialog(activity.context);
                activity.progressDialog.setTitle(activity.getString(R.string.unbind_security_phone));
                activity.progressDialog.setCancelable(false);
                if (activity.context instanceof Activity) {
                    AutoSize.cancelAdapt((Activity) activity.context);
                }
                activity.progressDialog.show();
                EventBus.getDefault().post(activity.new SetSecurityPhoneRequestEvent(verificationCode,activity.reqId));
            }

        }
    }
