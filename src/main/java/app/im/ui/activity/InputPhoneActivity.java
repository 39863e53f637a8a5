package app.im.ui.activity;

import ak.im.R;

import android.os.Bundle;

/**
 * Sign-up and password reset start here, with the phone number.
 */
public class InputPhoneActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone);
    }
}
