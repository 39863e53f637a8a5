/*
 * Click handler for the leave button of GroupInfoActivity, choosing the dialog by the owner flag.
 */
package app.im.ui.activity;

import android.view.View;

/**
 * Leaving the group: its owner first hands it over or dissolves it, a member just leaves.
 */
class ExitGroupClickListener implements View.OnClickListener {
    private final GroupInfoActivity activity;

    ExitGroupClickListener(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only the owner flag is checked, so a manager who is not the owner gets the plain exit
        // dialog.
        if (activity.owner) {
            activity.showTransferOrDissolveDialog();
        } else {
            activity.showExitDialog();
        }
    }
}
