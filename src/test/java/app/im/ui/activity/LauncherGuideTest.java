/*
 * Checks the launcher entry without the rest of the app. The package's launch intent must resolve
 * to AKeyLauncherActivity, built directly by Robolectric. Its three-page guide keeps the index
 * text in step with the pager and shows the start button only on the last page. Pressing start
 * must hide the guide and show the login layout.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ak.im.R;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherGuideTest {
    private AKeyLauncherActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This proves the manifest's launcher entry is this activity, not only that the class can
        // be built.
        assertEquals(AKeyLauncherActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AKeyLauncherActivity.class, intent).setup().get();
    }

    @Test
    public void startsOnTheFirstGuidePageAndCountsPages() {
        AKeyLauncherActivity activity = launch();
        TextView index = activity.findViewById(R.id.index_text);
        View start = activity.findViewById(R.id.start_use_btn);
        assertEquals("1/3", index.getText().toString());
        assertEquals(View.GONE, start.getVisibility());
        ViewPager pager = activity.findViewById(R.id.guide_pager);
        // The index text is asserted straight after the page change, with no looper idling, so the
        // pager's listener updates it at once.
        pager.setCurrentItem(1);
        assertEquals("2/3", index.getText().toString());
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
        assertEquals(View.VISIBLE, start.getVisibility());
        // Leaving the last page must hide the button again, not only showing it on arrival.
        pager.setCurrentItem(1);
        assertEquals(View.GONE, start.getVisibility());
    }

    @Test
    public void startButtonSlidesTheGuideAwayAndLeadsOn() {
        AKeyLauncherActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.guide_pager);
        pager.setCurrentItem(2);
        activity.findViewById(R.id.start_use_btn).performClick();
        // One second of main-looper time lets the slide-away finish before the visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.rootLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
    }
}
