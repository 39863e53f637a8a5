package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.sdk.manager.GroupManager;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
        StandInServer.start().stop(); // the next test has the seeded review again
    }

    private void login() throws Exception {
        app.loginForm();
        app.login("alice01", "alice12345");
        app.until(() -> app.top() instanceof MainActivity && GroupManager.getInstance().isGroupExist("team"));
    }

    /** The review's details (purpose) opened as the group's screens open them. */
    private Activity details(String purpose, String group) throws Exception {
        app.top().startActivity(new Intent(app.top(), ReviewDetailActivity.class)
                .putExtra("purpose", purpose).putExtra("review_id", 1L).putExtra("aim_group", group));
        return app.step("shot review"); // the screen on top once the app settled
    }

    /** The count line once the server's answer shows. */
    private String count(Activity activity, String expected) throws Exception {
        TextView count = activity.findViewById(R.id.tv_review_count);
        app.until(() -> expected.equals(count.getText().toString()));
        return count.getText().toString();
    }

    private static int rows(Activity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void reviewersWithTheirFeedbackAndTheOthers() throws Exception {
        login();
        Activity viewers = details("view_all_viewer", "team");
        assertEquals("2 reviewed", count(viewers, "2 reviewed"));
        assertEquals(3, rows(viewers, R.id.rv_review_list)); // bob, carol, bob's feedback
        assertEquals(2, rows(viewers, R.id.rv_index_list));
        app.step("back");
        Activity others = details("view_all_unviewer", "team");
        assertEquals("1 not reviewed yet", count(others, "1 not reviewed yet"));
        assertEquals(1, rows(others, R.id.rv_review_list));
    }

    @Test
    public void anUnknownGroupOrADestroyedReviewClosesTheScreen() throws Exception {
        login();
        Activity unknown = details("view_all_viewer", "nogroup");
        assertTrue(unknown instanceof MainActivity);
        Activity viewers = details("view_all_viewer", "team");
        assertTrue(viewers instanceof ReviewDetailActivity);
        StandInServer.start().destroyReview(1);
        assertTrue(app.until(() -> viewers.isFinishing()) instanceof MainActivity);
    }
}
