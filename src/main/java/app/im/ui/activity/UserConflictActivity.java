/*
 * Shows the description extra, or the default logged-out text when that extra is missing or empty.
 * On OK it opens the launcher through ChatUtils with no intent and closes itself.
 */
package app.im.ui.activity;

import ak.im.R;
import ak.im.utils.ChatUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * The account was logged in elsewhere (reason 901): says so, and goes back to the login.
 */
public class UserConflictActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_conflict);
        String description = getIntent().getStringExtra("description");
        ((TextView) findViewById(R.id.conflict_text)).setText(TextUtils.isEmpty(description)
                ? getString(R.string.the_account_was_logout) : description);
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            ChatUtils.startLauncherActivityIntent(null, this);
            // Finishing after the launcher starts keeps this notice out of the back stack.
            finish();
        });
    }
}
