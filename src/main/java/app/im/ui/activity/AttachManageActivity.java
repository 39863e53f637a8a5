package app.im.ui.activity;

import ak.im.R;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The cloud drive's files screen (its content comes with the cloud-drive area).
 */
public class AttachManageActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled_setting);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.group_cloud_capacity);
        findViewById(R.id.tv_title_back).setOnClickListener(v -> finish());
    }
}
