package app.ui.activity.settings;

import ak.im.R;
import app.im.ui.activity.SwipeBackActivity;

import android.os.Bundle;

/**
 * The security settings screen.
 */
public class SecuritySettingActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_setting);
    }
}
