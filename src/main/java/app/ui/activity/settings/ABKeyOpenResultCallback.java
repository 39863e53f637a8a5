/*
 * Receives the result of opening the ABKey connection. On success it registers the activity's
 * single abKeyListener for disconnect, reconnection-exception and key events, then runs the given
 * action, so the action starts with those listeners in place. On failure it disconnects the key,
 * rechecks the key state and clears the activity's running flag.
 */
package app.ui.activity.settings;

import ak.im.blue.intface.ABKeyAction;
import ak.im.utils.Logger;
import ak.worker.ResultCallback;

class ABKeyOpenResultCallback implements ResultCallback {
    final ABKeySettingActivity activity;
    final ABKeyAction onSuccess;
    ABKeyOpenResultCallback(ABKeySettingActivity activity,ABKeyAction success) {
        this.activity=activity;
        this.onSuccess=success;
    }

    @Override
        public void onResult(final boolean result) {

            if(result) {
                activity.abKey.setOnABKeyDisconnectedListener(activity.abKeyListener);
                activity.abKey.setOnReconnectionExceptionListener(activity.abKeyListener);
                activity.abKey.setOnKeyListener(activity.abKeyListener);
                onSuccess.run();
            }else {
                Logger.e("BluetoothBleService", "ABKeySettingActivity open error  disconnectABKey");
                activity.abKey.disconnectABKey(false);
                activity.checkABKeyState();
                activity.setIsABKeyRuning(false);
            }
        }
    }
