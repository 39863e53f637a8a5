package app.ui.activity.settings;

import ak.im.R;
import app.im.ui.activity.IdentityVerifyActivity;
import app.im.ui.activity.ModifyPasswordActivity;
import app.im.ui.activity.PwdValidDateActivity;
import app.im.ui.activity.ResetPinActivity;
import app.im.ui.activity.SwipeBackActivity;

import android.content.Intent;

import android.os.Bundle;

/**
 * The security settings screen.
 */
public class SecuritySettingActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_setting);
        // the phone changes after the password check (IdentityVerifyActivity opens ChangePhoneActivity)
        findViewById(R.id.tv_change_phone).setOnClickListener(v -> startActivity(new Intent(this, IdentityVerifyActivity.class)));
        findViewById(R.id.tv_modify_password).setOnClickListener(v -> startActivity(new Intent(this, ModifyPasswordActivity.class)));
        findViewById(R.id.tv_pwd_valid_date).setOnClickListener(v -> startActivity(new Intent(this, PwdValidDateActivity.class)));
        findViewById(R.id.tv_reset_pin).setOnClickListener(v -> startActivity(new Intent(this, ResetPinActivity.class)));
    }
}
