/*
 * Fills the title with the app's name and the version line with versionName from the package
 * manager.
 */
package app.ui.activity.settings;

import ak.application.AKApplication;
import ak.im.R;
import app.im.ui.activity.SwipeBackActivity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About the app: its name and version.
 */
public class AboutAPPActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.tv_title_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.about_title)).setText(getString(R.string.about, AKApplication.getAppName()));
        try {
            // Looks up this app's own package; flags 0 asks for no extra info.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version_text)).setText(getString(R.string.version_x, version));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails the version text stays as the layout had it.
            e.printStackTrace();
        }
    }
}
