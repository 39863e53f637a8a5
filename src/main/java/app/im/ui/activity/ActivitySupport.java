/*
 * Base activity that reports each screen's lifecycle to AKApplication. Creation adds the screen to
 * the app-wide list and destruction removes it. Start and stop feed the foreground count.
 */
package app.im.ui.activity;

import ak.application.AKApplication;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's screens: each open screen stands in the application's activity list, and the
 * app counts as in the background while none is started.
 */
public class ActivitySupport extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AKApplication.addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AKApplication.activityStarted();
    }

    @Override
    protected void onStop() {
        // Stop is reported before the superclass runs, the reverse of onStart, where the
        // superclass runs first.
        AKApplication.activityStopped();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, mirroring onCreate, where it is added after
        // super.onCreate.
        AKApplication.removeActivity(this);
        super.onDestroy();
    }
}
