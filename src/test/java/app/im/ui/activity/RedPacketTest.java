/*
 * Checks the red packet records screen, which loads records from the server one page at a time
 * into a RecyclerView. The last row is a footer. Scrolling to the footer loads the next page. The
 * adapter must announce new rows as insertions. When no page is left, the footer reads "No more".
 * An account with no records shows a hint instead of the list.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /**
     * Logs in as the given account and opens the records screen directly.
     */
    private Activity records(String account, String password) throws Exception {
        app.loginAs(account, password);
        return app.step("start app.im.ui.activity.FortuneDetailActivity");
    }

    @Test
    public void recordsComePageByPageUntilTheLast() throws Exception {
        Activity screen = records("alice01", "alice12345");
        RecyclerView list = screen.findViewById(R.id.detailsRV);
        // The first page gives eleven items: ten records and the footer.
        app.until(() -> list.getAdapter().getItemCount() == 11); // ten records and the footer
        assertEquals(11, list.getAdapter().getItemCount());
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Sent a red packet", ((TextView) first.findViewById(R.id.nameTV)).getText().toString());
        assertEquals("-5.00 yuan", ((TextView) first.findViewById(R.id.moneyTV)).getText().toString());
        assertEquals("3 packets, all opened", ((TextView) first.findViewById(R.id.statusTV)).getText().toString());
        // A one-element array, so the anonymous observer can add to a counter the test reads.
        int[] inserted = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        // Scrolling to the footer, at position 10, must trigger the next page. 10 + 2 new records
        // + footer = 13.
        list.scrollToPosition(10);
        app.until(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(13, list.getAdapter().getItemCount());
        // Counts only insert notifications, so the count stays at 0 if the adapter reports the new
        // page any other way.
        assertEquals(2, inserted[0]); // the list is told of both new rows
        list.scrollToPosition(12);
        app.until(() -> list.getLayoutManager().findViewByPosition(12) != null);
        // The footer has moved to position 12 and now says there is nothing more to load.
        assertEquals("No more", ((TextView) list.getLayoutManager().findViewByPosition(12).findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void noRecordsShowTheHint() throws Exception {
        Activity screen = records("dave01", "dave12345");
        // An account with no records must show the hint view.
        app.until(() -> screen.findViewById(R.id.hintTV).getVisibility() == View.VISIBLE);
        assertTrue(screen.findViewById(R.id.hintTV).isShown());
    }
}
