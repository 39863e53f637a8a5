package app.im.ui.activity;

import ak.im.R;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The preview of a group the user is not in ("aim_group"), titled with its name.
 */
public class GroupPreviewActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled_setting);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("aim_group"));
        findViewById(R.id.tv_title_back).setOnClickListener(v -> finish());
    }
}
