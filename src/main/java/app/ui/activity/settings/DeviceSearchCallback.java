/*
 * When the device-model request completes, the activity's request dialog is closed if it is
 * showing, and any exception from dismissing is swallowed. The first model in the list is then
 * passed to handleDeviceModel.
 */
package app.ui.activity.settings;

import ak.im.upgrade.DeviceModel;
import ak.im.upgrade.OnRequestCompleteListener;

import java.util.List;

class DeviceSearchCallback implements OnRequestCompleteListener {
    final ABKeySettingActivity activity;

    DeviceSearchCallback(ABKeySettingActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onRequestComplete(List<DeviceModel> list) {
        if (activity.requestDialog != null && activity.requestDialog.isShowing())
            try {
                activity.requestDialog.dismiss();
            } catch (Exception exception) {
            }
        // Only the first entry is used; any further models are ignored.
        final DeviceModel deviceModel = list.get(0);
        activity.handleDeviceModel(deviceModel);
    }


}
