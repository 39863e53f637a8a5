/*
 * Compares the typed text with the passcode passed in and closes at once with the result; the
 * caller decides what a mismatch means.
 */
package app.ui.activity.settings;

import ak.im.R;
import app.im.ui.activity.OldActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The second entry of a new passcode: the same passcode ("passcode" in the intent) comes back with
 * RESULT_OK, another gives result code 1.
 */
public class DoublePasscodeActivity extends OldActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.double_passcode);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.please_input_passcode_2);
        EditText input = findViewById(R.id.passcode_again);
        findViewById(R.id.confirm).setOnClickListener(v -> {
            String passcode = input.getText().toString();
            // A missing "passcode" extra never matches, so it gives result 1; two empty entries do
            // match.
            if (passcode.equals(getIntent().getStringExtra("passcode"))) {
                setResult(RESULT_OK, new Intent().putExtra("passcode", passcode));
            } else {
                // Result code 1 differs from RESULT_OK (-1) and from RESULT_CANCELED (0), which
                // leaving by back gives.
                setResult(1);
            }
            finish();
        });
    }
}
