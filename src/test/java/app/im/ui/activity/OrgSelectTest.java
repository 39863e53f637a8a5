/*
 * Walks the organization tree on the org selection screen. The test clicks rows, the reload
 * control and the up control, then reads the list's rows and path back as text. rows() snapshots
 * the labels, and assertRows() polls until they match, because levels load asynchronously. "back"
 * and tv_org_up both step up one level inside the same activity. At the root, tv_org_up only shows
 * a toast, and "back" leaves for the main screen.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrgSelectTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /**
     * Reads only the ListView's attached child views, which are the rows laid out on screen. Each
     * one must be a TextView, or the cast fails.
     */
    private static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.org_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
        return rows;
    }

    private void assertRows(Activity a, String... expected) throws Exception {
        // Waits for the exact row list in order. The assert then repeats the check, so a mismatch
        // fails the test with both lists shown.
        app.until(() -> rows(a).equals(List.of(expected)));
        assertEquals(List.of(expected), rows(a));
    }

    @Test
    public void browsesRootChildrenBackAndReload() throws Exception {
        app.loginAs("alice01", "alice12345");
        Activity org = app.step("start app.im.ui.activity.OrgSelectActivity");
        assertRows(org, "Head office (1)", "Service centre (1)");
        app.step("click item_text Head office (1)");
        assertRows(org, "Sales (2)", "Finance (1)");
        app.step("click item_text Sales (2)");
        assertRows(org, "Sales East (1)");
        // The path joins the level names from the root down with '-'.
        assertEquals("Head office-Sales", ((TextView) org.findViewById(R.id.tv_org_path)).getText().toString());
        app.step("click tv_org_reload");
        // Reload keeps the current level rather than returning to the root.
        assertRows(org, "Sales East (1)");
        // Back in a sub-level goes up one level; the org activity itself stays open.
        app.step("back");
        assertRows(org, "Sales (2)", "Finance (1)");
        app.step("click tv_org_up");
        assertRows(org, "Head office (1)", "Service centre (1)");
        app.step("click tv_org_up");
        // A second up at the root changes nothing and only shows this toast.
        app.until(() -> ShadowToast.showedToast("Already at the top"));
        assertTrue(ShadowToast.showedToast("Already at the top"));
        assertTrue(app.step("back") instanceof MainActivity);
    }
}
