/*
 * When a refresh call returns, the settings view is redrawn regardless of the flag, the key state
 * is rechecked and the running flag is cleared.
 */
package app.ui.activity.settings;

import ak.worker.ResultCallback;

class ABKeySettingRefreshCallback implements ResultCallback {
    final ABKeySettingActivity activity;

    ABKeySettingRefreshCallback(ABKeySettingActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onResult(boolean flag) {
        activity.refreshView();
        activity.checkABKeyState();
        activity.setIsABKeyRuning(false);
    }
}
