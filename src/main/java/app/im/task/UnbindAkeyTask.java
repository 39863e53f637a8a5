/*
 * Unbinds the user's AKey in the background after the passcode is checked, and returns one of five
 * integer codes. onPostExecute maps each code to a toast and a boolean for the callback. If no key
 * is working, the default ASKey is made the working key first, and active then checks the
 * passcode. A Bluetooth key (type "akey.bt") is unbound on the device first, and the account info
 * is then cleared on a retrying thread. Other keys have their binding ID and passcode switch
 * cleared and the info sent first, and are then unbound. The codes are: 1 wrong passcode, 2 unbind
 * refused, 3 success, 4 error or failed info update, 5 Bluetooth unbind failed.
 */
package app.im.task;

import ak.event.ToastEventFactory;
import ak.event.UpdateInfoEvent;
import ak.im.R;
import ak.im.module.ABKey;
import ak.im.module.AKey;
import ak.im.module.ConnectionDisconnectedException;
import ak.im.modules.akey.ASCKey;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Logger;
import ak.worker.ResultCallback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import me.jessyan.autosize.AutoSize;

public class UnbindAkeyTask extends BaseAsyncTask<String, Void, Integer> {

    private Context context;
    private ProgressDialog progressDialog;
    private ResultCallback callback;
    /**
     * Copies of the user's binding ID and passcode switch, taken before they are cleared; the
     * passcode path uses them to restore the local user when a later step fails.
     */
    private String bindingId;
    private boolean passcodeEnabled;

    public UnbindAkeyTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... passcodes) {

        // 首先激活默认ASKey
        // 验证密码

        if (AKeyManager.getInstance().getWorkingAKey() == null) {
            // Falls back to the default ASKey so that active and the type check below have a
            // working key to use.
            AKeyManager.getInstance().checkDefaultASKey(true);
            AKey key = AKeyManager.getInstance().getAKey("askey_dafault_path");
            AKeyManager.getInstance().setWorkingAKey(key);
        }

        try {
            // The passcode is the first execute argument. Any exception here, including one from a
            // missing argument, becomes code 4.
            boolean isSuccess = AKeyManager.getInstance().active(passcodes[0]);
            if (!isSuccess) {
                Logger.w("UnbinAKeydTask", "verify pwd failed.");
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 4;
        }

        // These are saved after the passcode check and before either unbind path clears the
        // fields.
        bindingId = ContactManager.getInstance().getUserMe().getBindingID();
        passcodeEnabled = ContactManager.getInstance().getUserMe().getPasscodeSwitch();
        if ("akey.bt".equals(AKeyManager.getInstance().getWorkingAKey().getType())) {
            return unbindWithBluetooth(passcodes[0]);
        } else {
            //普通模式
            return unbindWithPasscode(passcodes[0]);
        }

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.akey_status);
        progressDialog.setMessage(context.getText(R.string.wait_unbinding));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        if (context instanceof Activity) {
            AutoSize.cancelAdapt((Activity) context);
        }
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        try {
            progressDialog.cancel();
        } catch (Exception e) {
        }

        String msg = null;
        boolean isSuccess = false;

        // Only code 3 sets isSuccess. Every other code posts its error toast and reports false to
        // the callback.
        switch (integer) {
            case 1:
                msg = context.getResources().getString(R.string.unbinding_passcode_fail);
                break;
            case 5:
                msg = context.getResources().getString(R.string.abkey_unbind_error);
                break;
            case 4:
                msg = context.getResources().getString(R.string.akey_unbind_error);
                break;
            case 2:
                msg = context.getResources().getString(R.string.akey_binding_on_binded_akey_failed);
                break;
            case 3:
                msg = context.getResources().getString(R.string.akey_unbind_succ);
                isSuccess = true;
                break;

        }
        EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(msg));
        if (callback != null) {
            callback.onResult(isSuccess);
        }

    }

    private int unbindWithPasscode(String passcode) {
        //设置绑定Id为空,用于发送vcard,清除服务端的绑定信息,
        ContactManager.getInstance().getUserMe().setBindingID("");
        ContactManager.getInstance().getUserMe().setPasscodeSwitch(false);
        // The info update runs before the unbind. If it fails, the key is never unbound, the saved
        // fields are restored and code 4 is returned.
        boolean success = AKeyManager.updateUserAkeyRelatedInfo(1);
        if (ASCKey.Companion.isBindingASCKey()) {
            return 3;
        }

        if (!success) {
            Logger.w("UnbinAKeydTask", "update vcard failed");
            ContactManager.getInstance().getUserMe().setBindingID(bindingId);
            ContactManager.getInstance().getUserMe().setPasscodeSwitch(passcodeEnabled);
            return 4;
        }


        boolean unbind = false;
        try {
            // A dropped connection is logged and counts as an unbind failure.
            unbind = AKeyManager.getInstance().unbinding(passcode);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
        }
        // Only the local binding ID and passcode switch are restored on this branch before code 2
        // is returned.
        if (!unbind) {
            //解绑失败
            Logger.w("UnbinAKeydTask", "unbinding failed");
            ContactManager.getInstance().getUserMe().setBindingID(bindingId);
            ContactManager.getInstance().getUserMe().setPasscodeSwitch(passcodeEnabled);
            return 2;

        } else {
            //终止安全模式会话
            AKeyManager.getInstance().setSecMode(context, "stop");
            //删除工作的aKey属性
            AKeyManager.getInstance().setWorkingAKey(null);

            //更新数据
            ContactManager.getInstance().setUserMe(ContactManager.getInstance().getUserMe());
            // The working key has been cleared and the user saved back before this event is posted
            // for listeners to refresh.
            de.greenrobot.event.EventBus.getDefault().post(new UpdateInfoEvent("update.info"));
            return 3;
        }

    }

    /**
     * Bluetooth keys are unbound first, and only after that are the local fields cleared. The info
     * update runs on UpdateAkeyInfoThread, so this path does not wait for it, and its outcome does
     * not change the returned code.
     */
    private int unbindWithBluetooth(String passcode) {
        boolean unbind = false;
        try {
            unbind = AKeyManager.getInstance().unbinding(passcode);
        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
        }

        if (unbind) {
            ContactManager.getInstance().getUserMe().setBindingID("");
            ContactManager.getInstance().getUserMe().setPasscodeSwitch(false);
            // The thread retries the info update in the background; this method continues straight
            // on to closing the ABKey lock and stopping secure mode.
            Thread updateThread = new UpdateAkeyInfoThread(this);
            updateThread.start();

            //关闭abkey锁
            AppConfigManager.getInstance().closeABKeyLockSwitch();
            //终止安全模式会话
            AKeyManager.getInstance().setSecMode(context, "stop");
            //删除工作的aKey属性
            ABKey abKey = (ABKey) AKeyManager.getInstance().getWorkingAKey();
            // The working key is cast to ABKey because this path is taken only for type "akey.bt".
            // It is disconnected before it is cleared as the working key.
            if (abKey != null) {
                abKey.disconnectABKey(false);
            }
            AKeyManager.getInstance().setWorkingAKey(null);
            //更新数据
            ContactManager.getInstance().setUserMe(ContactManager.getInstance().getUserMe());
            de.greenrobot.event.EventBus.getDefault().post(new UpdateInfoEvent("update.info"));
        } else {
            return 5;
        }
        return 3;
    }


}
