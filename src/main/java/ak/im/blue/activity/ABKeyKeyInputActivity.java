/*
 * Shows a screen that waits for the Bluetooth key's button. On the press it makes the key
 * AKeyManager returns for "abkey" the working key, turns secure mode on, and returns RESULT_OK to
 * the caller that started it for a result.
 */
package ak.im.blue.activity;

import ak.im.R;
import ak.im.module.ABKey;
import ak.im.sdk.manager.AKeyManager;
import app.im.ui.activity.SwipeBackActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * After the Bluetooth key took its passcode: waits for a press of the key's button, which opens
 * the key as the working key and turns secure mode on.
 */
public class ABKeyKeyInputActivity extends SwipeBackActivity {
    public static void startABKeyKeyInputActiviy(Activity activity, int requestCode, String passcode, ABKey abKey) {
        // The passcode travels as the "passcode" extra, and the request code comes back with the
        // result.
        activity.startActivityForResult(new Intent(activity, ABKeyKeyInputActivity.class).putExtra("passcode", passcode), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abkey_key_input);
        ABKey abKey = (ABKey) AKeyManager.getInstance().getAKey("abkey");
        // The listener's callback is moved onto the UI thread, where setResult and finish must
        // run.
        abKey.setOnKeyListener(() -> runOnUiThread(() -> {
            AKeyManager.getInstance().setWorkingAKey(abKey);
            AKeyManager.getInstance().setSecMode(this, AKeyManager.SEC_MODE_ON);
            setResult(RESULT_OK);
            finish();
        }));
    }
}
