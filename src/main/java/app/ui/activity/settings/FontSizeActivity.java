/*
 * Reuses the shared titled layout, setting its title to the font size and its back button to close
 * the screen; nothing else is set here.
 */
package app.ui.activity.settings;

import ak.im.R;
import app.im.ui.activity.SwipeBackActivity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The font size screen (the sizes come with the chat area).
 */
public class FontSizeActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled_setting);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.font_size);
        findViewById(R.id.tv_title_back).setOnClickListener(v -> finish());
    }
}
