package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import app.ui.view.CapacityFormatter;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudIqs;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CloudDriveTest {
    private final StartCommand app = new StartCommand();

    @Before
    public void freshServer() {
        StandInServer.start().stop();
    }

    @After
    public void close() {
        app.close();
        StandInServer.start().stop();
    }

    private static CloudIqs cloud() {
        return StandInServer.start().cloud();
    }

    private boolean shows(String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        app.top().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private Activity drive() throws Exception {
        app.loginForm();
        app.login("alice01", "alice12345");
        app.until(() -> app.top() instanceof MainActivity);
        Activity drive = app.step("start app.im.ui.activity.MiyunClassifyActivity");
        app.until(() -> shows("Projects (5)"));
        return drive;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.miyun_list)).getAdapter().getCount();
    }

    @Test
    public void foldersAreMadeRenamedAndDeletedOnTheServer() throws Exception {
        Activity drive = drive();
        String used = CapacityFormatter.getShowCapacity(cloud().used("alice"));
        app.until(() -> text(drive, R.id.miyun_capacity_txt).contains(used));
        assertEquals(drive.getString(R.string.total_capacity_x_used_x, CapacityFormatter.getShowCapacity(1L << 30), used),
                text(drive, R.id.miyun_capacity_txt));
        assertTrue(shows("Default (0)") && shows("Old (3)"));
        app.step("click tv_title_right");
        app.step("type mod_input Projects");
        app.until(() -> shows(drive.getString(R.string.miyun_classify_name_used)));
        app.step("type mod_input A name much longer than twenty");
        app.step("click dialog_positive");
        app.until(() -> "A folder's name has 1 to 20 characters".equals(ShadowToast.getTextOfLatestToast()));
        app.step("click tv_title_right");
        app.step("type mod_input Reports");
        app.step("click dialog_positive");
        app.until(() -> shows("Reports (0)"));
        app.step("longclick item_text Reports (0)");
        app.step("type mod_input Weekly");
        app.step("click dialog_positive");
        app.until(() -> shows("Weekly (0)"));
        app.step("longclick item_text Old (3)");
        app.step("click dialog_negative");
        app.until(() -> shows("Default (3)"));
        assertEquals(3, cloud().files("alice", 0).size());
        app.step("back");
        app.step("start app.im.ui.activity.MiyunClassifyActivity");
        app.until(() -> shows("Weekly (0)"));
        assertEquals(5, rows(app.top())); // Default, Collection, Projects, Empty, Weekly
    }
}
