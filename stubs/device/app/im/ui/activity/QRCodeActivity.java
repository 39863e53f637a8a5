// Stand-in for the camera QR-code scanner screen: no camera can be had here. A text given to the run
// (-Dqrcode=TEXT) is returned as the code scanned (RESULT_OK, extra "result"); without one the screen
// says so and returns without a result (RESULT_CANCELED), as a scan that was given up.
package app.im.ui.activity;

import ak.im.R;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class QRCodeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scanned = System.getProperty("qrcode", "");
        if (!scanned.isEmpty()) {
            setResult(RESULT_OK, new Intent().putExtra("result", scanned));
            finish();
            return;
        }
        TextView text = new TextView(this);
        text.setText(R.string.camera_not_available);
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
