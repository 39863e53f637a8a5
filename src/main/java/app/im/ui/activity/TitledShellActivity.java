/*
 * A shell screen that sets its title view from getTitle(), which Android takes from the activity's
 * label, and whose back view finishes it. Subclasses inherit this layout and behaviour unchanged.
 */
package app.im.ui.activity;

import ak.im.R;

import android.os.Bundle;
import android.widget.TextView;

/**
 * A screen that ChatUtils opens and that shows only its title (the manifest's label) and back.
 */
public class TitledShellActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled_setting);
        ((TextView) findViewById(R.id.tv_title)).setText(getTitle());
        findViewById(R.id.tv_title_back).setOnClickListener(v -> finish());
    }
}
