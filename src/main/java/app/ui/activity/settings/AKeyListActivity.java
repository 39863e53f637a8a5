/*
 * Lists the keys AKeyManager knows and routes a tap by the key's state: a key whose binding check
 * returns 1 asks for the passcode through PasscodeActivity and then runs UnbindAkeyTask, another
 * Bluetooth key opens its settings, and any other key does nothing. The list is rebuilt in
 * onResume, so changes made on the screens started from here show on return.
 */
package app.ui.activity.settings;

import ak.im.R;
import ak.im.module.ABKey;
import ak.im.module.AKey;
import ak.im.sdk.manager.AKeyManager;
import app.im.task.UnbindAkeyTask;
import app.im.ui.activity.SwipeBackActivity;
import app.ui.view.AKeyAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

/**
 * The security keys at hand with their serial numbers. Tapping the key bound to the user unbinds
 * it after its passcode; the Bluetooth key opens its settings; the reset screen and the SIM card's
 * state are a tap away.
 */
public class AKeyListActivity extends SwipeBackActivity {
    /**
     * Request code that ties PasscodeActivity's result to the unbinding.
     */
    private static final int UNBIND_PASSCODE = 1;
    private AKeyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_akey_list);
        ListView list = findViewById(R.id.akey_list);
        adapter = new AKeyAdapter(this, AKeyManager.getInstance().getAKeys());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open((AKey) adapter.getItem(position)));
        findViewById(R.id.tv_reset_akey).setOnClickListener(v -> startActivity(new Intent(this, ResetAKeyAndPasswordActivity.class)));
        findViewById(R.id.tv_abkey_setting).setOnClickListener(v -> startActivity(new Intent(this, ABKeySettingActivity.class)));
        findViewById(R.id.tv_asck).setOnClickListener(v -> startActivity(new Intent(this, ASCKeyStatusActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.refreshList(AKeyManager.getInstance().getAKeys());
    }

    private void open(AKey key) {
        // The binding check comes first, so a bound Bluetooth key also goes to unbinding, not to
        // its settings.
        if (AKeyManager.getInstance().judgeAKeyBinding(key) == 1) {
            startActivityForResult(new Intent(this, PasscodeActivity.class), UNBIND_PASSCODE);
        } else if (key instanceof ABKey) {
            startActivity(new Intent(this, ABKeySettingActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed passcode proceeds; any other result leaves the list untouched.
        if (requestCode == UNBIND_PASSCODE && resultCode == RESULT_OK) {
            // The task is given the passcode and redraws the list when it finishes.
            new UnbindAkeyTask(this, result -> adapter.refreshList(AKeyManager.getInstance().getAKeys()))
                    .exec(data.getStringExtra("passcode"));
        }
    }
}
