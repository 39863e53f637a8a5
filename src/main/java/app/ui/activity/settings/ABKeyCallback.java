/*
 * Relays the result of an AB key operation to ABKeySettingActivity: on success it reports success
 * and refreshes the view; on failure it logs and disconnects through the activity's abKeyService,
 * passing false.
 */
package app.ui.activity.settings;

import ak.im.utils.Logger;
import ak.worker.ResultCallback;

class ABKeyCallback implements ResultCallback {
    final ABKeySettingActivity activity;

    ABKeyCallback(ABKeySettingActivity activity){
        this.activity=activity;
    }

    @Override
    public void onResult(boolean result) {
        if(result) {
            activity.onABKeyOperationSucceeded();
            activity.refreshView();
        }
        else {
            Logger.e("BluetoothBleService","ABKeySettingActivity disconnectABKey");
            activity.abKeyService.disconnectABKey(false);
        }
        // These two calls run after either branch, so the activity learns the operation ended and
        // its running flag is cleared.
        activity.onABKeyOperationFinished();
        activity.setIsABKeyRuning(false);
    }
}
