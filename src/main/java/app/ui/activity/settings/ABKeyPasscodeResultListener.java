/*
 * Acts on the result code of an ABKey passcode operation. If checkABKeyState returns true, it only
 * clears the running flag. Otherwise code 1 shows a setup-failed toast and code 2 shows a
 * verification or connection failure toast. Code 3 opens the key input screen with request code
 * 80, the stored passcode and the activity's key.
 */
package app.ui.activity.settings;

import ak.im.R;
import ak.im.blue.activity.ABKeyKeyInputActivity;
import ak.im.listener.SecModeListener;

class ABKeyPasscodeResultListener implements SecModeListener {
    final ABKeySettingActivity activity;
    final String passcode;

    ABKeyPasscodeResultListener(ABKeySettingActivity activity, String passcode) {
        this.activity=activity;
        this.passcode = passcode;
    }

    @Override
    public void onResult(int result) {
        if (activity.checkABKeyState()) {
            activity.setIsABKeyRuning(false);
        } else {
            // Any code other than 1, 2 or 3 does nothing here, and the running flag is left as it
            // was.
            switch (result) {
                case 1:
                     activity.getIBaseActivity().showToast(activity.getResources().getString(R.string.setup_passcode_failed));
                    break;
                case 2:
                      activity.getIBaseActivity().showToast(activity.getResources().getString(R.string.varified_passcode_fail_failedconnection));
                    break;
                case 3:
                    //80为请求码
                    ABKeyKeyInputActivity.startABKeyKeyInputActiviy(activity, 80, passcode, activity.abKey);
                    break;
            }
        }
    }
}
