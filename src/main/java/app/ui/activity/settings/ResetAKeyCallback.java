/*
 * Callback for an AKey reset started from ResetAKeyAndPasswordActivity: on success it reports
 * success to the activity and closes it; on failure it does nothing.
 */
package app.ui.activity.settings;

import ak.worker.ResultCallback;

/**
 * a key reset callback
 */
class ResetAKeyCallback implements ResultCallback {
    final ResetAKeyAndPasswordActivity activity;
    ResetAKeyCallback(ResetAKeyAndPasswordActivity activity){
        this.activity = activity;
    }
    @Override
    public void onResult(boolean result) {
        if (result){
            activity.onResetSucceeded();
           activity.finish();
        }
    }
}
