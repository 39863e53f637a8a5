// Stand-in for the camera QR-code scanner screen: no camera can be had here, so the screen says so
// and returns without a result (RESULT_CANCELED), as a scan that was given up.
package app.im.ui.activity;

import ak.im.R;

import android.os.Bundle;
import android.widget.TextView;

public class QRCodeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.camera_not_available);
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
