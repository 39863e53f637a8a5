/*
 * After an ABKey operation reports back, the settings view is redrawn only on success. Either way
 * the key state is rechecked and the running flag is cleared.
 */
package app.ui.activity.settings;

import ak.worker.ResultCallback;

class ABKeyRefreshResultCallback implements ResultCallback {
    final ABKeySettingActivity activity;

    ABKeyRefreshResultCallback(ABKeySettingActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onResult(final boolean result) {
        if(result)
            activity.refreshView();
        activity.checkABKeyState();
        activity.setIsABKeyRuning(false);
    }
}
