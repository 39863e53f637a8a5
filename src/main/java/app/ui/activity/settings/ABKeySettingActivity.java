/*
 * Every key button except the model query first claims the single running flag through begin() and
 * then hands the activity and key to a task with a callback built on this activity. The firmware
 * path runs in order: requestDeviceModels fetches the models, handleDeviceModel stores the chosen
 * model and asks, downloadFirmware saves the file to the cache, and a download listener gets the
 * result, with checkMd5 and updateFirmware available to it. Network and key calls run on
 * Schedulers.io(), and their results come back on the main thread, where views are touched.
 */
package app.ui.activity.settings;

import ak.im.R;
import ak.im.blue.activity.ABKeyKeyInputActivity;
import ak.im.module.ABKey;
import ak.im.module.ABKeyFirmware;
import ak.im.module.BaseABKey;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.upgrade.DeviceModel;
import app.im.task.BindAbkeyTask;
import app.im.task.LookForAbkeyTask;
import app.im.task.ResetAkeyTask;
import app.im.ui.activity.SwipeBackActivity;
import app.ui.view.CommonDialog;
import app.ui.view.EditTextDialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The Bluetooth key: look for it, bind (connect) it, open it with its passcode (then its button
 * confirms, see ABKeyKeyInputActivity), refresh it, reset its binding, and update its firmware from
 * the server's device models (flashed only when the download's MD5 is the server's). One operation
 * runs at a time.
 */
public class ABKeySettingActivity extends SwipeBackActivity {
    /**
     * Looked up from AKeyManager under "abkey" and cast, so that entry must be an ABKey.
     */
    ABKey abKey;
    /** The connection to the key. */
    ABKey abKeyService;
    final ABKeyListener abKeyListener = new ABKeyListener();
    Dialog requestDialog;
    Dialog downloadDialog;
    /**
     * Set by begin(); only setIsABKeyRuning clears it, so each task's callback must clear it when
     * its work ends or the key buttons stay inert.
     */
    private boolean isABKeyRuning;
    /**
     * Kept from handleDeviceModel so the download that follows knows which firmware to fetch.
     */
    private DeviceModel deviceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abkey_setting);
        abKey = (ABKey) AKeyManager.getInstance().getAKey("abkey");
        // The same object as abKey, not a second connection.
        abKeyService = abKey;
        findViewById(R.id.btn_abkey_look_for).setOnClickListener(v -> {
            if (begin()) new LookForAbkeyTask(this, abKey, new ABKeySettingRefreshCallback(this)).exec();
        });
        findViewById(R.id.btn_abkey_bind).setOnClickListener(v -> {
            if (begin()) new BindAbkeyTask(this, abKey, new ABKeyCallback(this)).exec();
        });
        findViewById(R.id.btn_abkey_open).setOnClickListener(v -> {
            if (begin()) new BindAbkeyTask(this, abKey, new ABKeyOpenResultCallback(this, this::askPasscode)).exec();
        });
        findViewById(R.id.btn_abkey_refresh).setOnClickListener(v -> {
            if (begin()) new LookForAbkeyTask(this, abKey, new ABKeyRefreshResultCallback(this)).exec();
        });
        findViewById(R.id.btn_abkey_reset).setOnClickListener(v -> {
            if (begin()) new ResetAkeyTask(this, false, new ABKeySettingResetCallback(this)).exec();
        });
        // The model query does not go through begin(), so it can run beside a key task.
        findViewById(R.id.btn_abkey_model).setOnClickListener(v -> requestDeviceModels());
        refreshView();
    }

    /**
     * Returns false while a task runs, so a second tap is ignored instead of starting a parallel
     * operation; on true the caller must start a task that later clears the flag.
     */
    private boolean begin() {
        if (isABKeyRuning) return false;
        isABKeyRuning = true;
        return true;
    }

    /**
     * Lets the task callbacks release the flag that begin() set.
     */
    void setIsABKeyRuning(boolean running) {
        isABKeyRuning = running;
    }

    /** The key's serial, firmware version and connection. */
    void refreshView() {
        ((TextView) findViewById(R.id.tv_abkey_sn)).setText(String.format(getString(R.string.akey_sn), abKey.getSerialNumber()));
        ((TextView) findViewById(R.id.tv_abkey_firmware)).setText(getString(R.string.abkey_firmware, abKey.getFirmwareVersion()));
        checkABKeyState();
    }

    /** Shows whether the key is connected; true when it is not (nothing can be done with it). */
    boolean checkABKeyState() {
        boolean lost = !abKey.isConnected();
        ((TextView) findViewById(R.id.tv_abkey_state)).setText(lost ? R.string.abkey_disconnected : R.string.abkey_connected);
        return lost;
    }

    /** Bound and connected: the Bluetooth key is the one the app works with. */
    void onABKeyOperationSucceeded() {
        // Later code asking AKeyManager for the working key gets this Bluetooth key.
        AKeyManager.getInstance().setWorkingAKey(abKey);
    }

    void onABKeyOperationFinished() {
        // Only the connection label is redrawn; serial and firmware stay as they were.
        checkABKeyState();
    }

    private void askPasscode() {
        EditTextDialog dialog = new EditTextDialog(this, getString(R.string.abkey), getString(R.string.abkey_input_passcode));
        // The listener is given the dialog itself, which holds the typed text (getInputText).
        dialog.setOnClickListener(new EditTextDialogClickListener(this, dialog));
        dialog.show();
    }

    /** The key checks the passcode; the outcome goes to ABKeyPasscodeResultListener. */
    void submitPasscode(String passcode) {
        // verifyPasscode runs on an IO thread since it talks to the key; the result code and the
        // passcode reach the listener on the main thread.
        Observable.fromCallable(() -> abKey.verifyPasscode(passcode)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(code -> new ABKeyPasscodeResultListener(this, passcode).onResult(code));
    }

    private void requestDeviceModels() {
        // Kept in a field so it can be dismissed once the query ends.
        requestDialog = ProgressDialog.show(this, null, getString(R.string.abkey_querying_model));
        Observable.fromCallable(() -> {
            // Asks the server for the models matching this key's serial; the stream closes when
            // the block ends.
            try (InputStream in = new URL(AppConfigManager.getInstance().getServer().getApiHost() + "abkey/models?serial=" + abKey.getSerialNumber()).openStream()) {
                // The whole body is read as UTF-8 and parsed as a JSON array; the TypeToken
                // subclass keeps the List<DeviceModel> element type that erasure would drop. An
                // empty body makes Gson return null, which RxJava turns into an error, so it ends
                // in the toast below.
                return new Gson().<List<DeviceModel>>fromJson(new String(in.readAllBytes(), "UTF-8"), new TypeToken<List<DeviceModel>>() {}.getType());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(models -> new DeviceSearchCallback(this).onRequestComplete(models), e -> {
                    // Any failure, whether network, parsing or a null result, closes the progress
                    // dialog and shows that no model was found.
                    requestDialog.dismiss();
                    getIBaseActivity().showToast(R.string.abkey_no_model);
                });
    }

    /** Shows the key's model and its latest firmware; OK fetches and flashes that firmware. */
    void handleDeviceModel(DeviceModel model) {
        // Stored before the dialog shows, since downloadFirmware reads the field rather than a
        // parameter.
        deviceModel = model;
        CommonDialog dialog = new CommonDialog(this, getString(R.string.abkey), getString(R.string.abkey_model, model.getName(), model.getFirmware().getVersion()));
        dialog.setOnClickListener(new CommonDialogDismissListener(this, dialog));
        // Set after the shared listener, so OK goes to the download while Cancel keeps
        // CommonDialogDismissListener.
        dialog.findViewById(CommonDialog.okButtonId).setOnClickListener(v -> {
            dialog.dismiss();
            downloadFirmware();
        });
        dialog.show();
    }

    private void downloadFirmware() {
        downloadDialog = ProgressDialog.show(this, null, getString(R.string.abkey_downloading));
        // Named by version in the app cache, e.g. version 2.1 gives abkey-2.1.bin;
        // REPLACE_EXISTING below overwrites a file left by an earlier download of that version.
        File file = new File(getCacheDir(), "abkey-" + deviceModel.getFirmware().getVersion() + ".bin");
        Observable.fromCallable(() -> {
            try (InputStream in = new URL(AppConfigManager.getInstance().getServer().getApiHost() + deviceModel.getFirmware().getUrl()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return true;
            } catch (Exception e) {
                // Any failure becomes false rather than an error, so the download listener is told
                // of failures too.
                return false;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> new ABKeyDownloadCompleteListener(this, deviceModel.getFirmware(), file.getPath()).onDownloadComplete(ok));
    }

    /** Whether the file's MD5 is the one given. */
    boolean checkMd5(String path, String md5) {
        // A scratch firmware object carries the path to BaseABKey.getMD5, and its md5 is read back
        // afterwards.
        ABKeyFirmware firmware = new ABKeyFirmware();
        firmware.setFilePath(path);
        try {
            BaseABKey.getMD5(firmware);
        } catch (Exception e) {
            // A file whose hash cannot be computed counts as a mismatch.
            return false;
        }
        // Case is ignored, so a server hash in capitals matches a lowercase one.
        return firmware.getMd5().equalsIgnoreCase(md5);
    }

    /** Flashes the checked firmware into the key; null (download or MD5 failed) flashes nothing. */
    void updateFirmware(ABKeyFirmware firmware) {
        // The key reports whether the flash worked, and the toast says which.
        boolean flashed = abKey.updateFirmware(firmware);
        getIBaseActivity().showToast(flashed ? R.string.abkey_firmware_updated : R.string.abkey_firmware_not_updated);
        // Redraws the firmware version, which changes after a flash.
        refreshView();
    }

    /** The key's events: losing it shows at once; its button counts on the key-press screen. */
    final class ABKeyListener implements ABKey.OnABKeyDisconnectedListener, ABKey.OnReconnectionExceptionListener, ABKey.OnKeyListener {
        @Override
        public void onABKeyDisconnected() {
            // Key events may arrive off the main thread, so the label update is posted to it.
            runOnUiThread(ABKeySettingActivity.this::checkABKeyState);
        }

        @Override
        public void onReconnectionException() {
            runOnUiThread(ABKeySettingActivity.this::checkABKeyState);
        }

        /**
         * Key presses are not handled here.
         */
        @Override
        public void onKey() {
        }
    }
}
