/*
 * Click handler for a CommonDialog that dismisses the dialog only when the clicked view has the
 * shared cancel button id; clicks on any other view, OK included, do nothing.
 */
package app.ui.activity.settings;

import app.ui.view.CommonDialog;

import android.view.View;

class CommonDialogDismissListener implements android.view.View.OnClickListener {
    final ABKeySettingActivity activity;
    final CommonDialog dialog;

    CommonDialogDismissListener(ABKeySettingActivity activity, CommonDialog commondialog) {
        this.activity=activity;
        dialog = commondialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == CommonDialog.cancelButtonId)
            dialog.dismiss();
    }
}
