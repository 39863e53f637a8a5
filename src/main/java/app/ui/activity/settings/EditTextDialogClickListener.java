/*
 * Handles the OK and cancel buttons of the passcode entry dialog. Both buttons close the dialog.
 * Then, only when checkABKeyState returns false, they clear the running flag, and OK also submits
 * the entered text through submitPasscode. When the check returns true, neither button clears the
 * flag or submits.
 */
package app.ui.activity.settings;

import app.ui.view.CommonDialog;
import app.ui.view.EditTextDialog;

import android.view.View;

class EditTextDialogClickListener implements android.view.View.OnClickListener {
    final ABKeySettingActivity activity;
    final EditTextDialog dialog;

    EditTextDialogClickListener(ABKeySettingActivity activity, EditTextDialog edittextdialog) {
        this.activity=activity;
        dialog = edittextdialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == CommonDialog.okButtonId) {
            dialog.dismiss();
            if (!activity.checkABKeyState()) {
                // The running flag is cleared before submitPasscode is called, not after.
                activity.setIsABKeyRuning(false);
                String passcode = dialog.getInputText();
                activity.submitPasscode(passcode);
            }
        } else if (id == CommonDialog.cancelButtonId) {
            dialog.dismiss();
            if (!activity.checkABKeyState()) {
                activity.setIsABKeyRuning(false);
            }
        }
    }
}
