package app.ui.activity.settings;

import ak.worker.ResultCallback;

class ABKeyRefreshResultCallback implements ResultCallback {
    final ABKeySettingActivity activity;

    ABKeyRefreshResultCallback(ABKeySettingActivity p1) {
        this.activity=p1;
    }

    @Override
    public void onResult(final boolean paramBoolean) {
        // The view is refreshed only on success. The state check and clearing the running flag
        // happen either way.
        if(paramBoolean)
            activity.refreshView();
        activity.checkABKeyState();
        activity.setIsABKeyRuning(false);
    }
}
