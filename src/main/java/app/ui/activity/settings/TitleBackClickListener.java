/*
 * Closes UnBindIngPhoneActivity on a click; it keeps the activity only to call finish().
 */
package app.ui.activity.settings;

import android.view.View;

/**
 * The title's back button: leaves the unbinding screen.
 */
class TitleBackClickListener implements View.OnClickListener {
    final UnBindIngPhoneActivity activity;

    TitleBackClickListener(UnBindIngPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
