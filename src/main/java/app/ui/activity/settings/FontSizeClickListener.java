/*
 * Starts FontSizeActivity from the settings screen it belongs to; the activity is kept only to
 * build and launch the intent.
 */
package app.ui.activity.settings;

import android.content.Intent;
import android.view.View;

/**
 * Opens the font size screen.
 */
class FontSizeClickListener implements View.OnClickListener {
    final SystemSettingActivity activity;

    FontSizeClickListener(SystemSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, FontSizeActivity.class));
    }
}
