/*
 * Handles the cancel button of the report dialog by closing the dialog and nothing else, so no
 * report is sent.
 */
package app.im.ui.activity;

import android.content.DialogInterface;

/**
 * Cancels a report: only the dialog closes.
 */
class ReportCancelListener implements DialogInterface.OnClickListener {
    private final MenuOpObserver observer;

    ReportCancelListener(MenuOpObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
