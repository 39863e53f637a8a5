/*
 * Walks alice through her approval notices, with StartCommand driving activities and StandInServer
 * holding the workflows and each user's held messages. notices opens the notice list either
 * directly or through the secure-mode passcode flow. rows, notices and files read the visible
 * RecyclerView children as text, and tap clicks a button inside one notice row. The tests then
 * read or change server state through approval and held, to check that deciding, forwarding,
 * reloading and deleting reach both the server and the list.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.FileUtils;
import app.ui.activity.settings.PasscodeActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import standin.server.WorkflowApi;

/** alice's approvals: the notices, an approval's details and files, deciding and forwarding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApprovalTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /** alice logged in (secure mode on when asked), then her approval notices. */
    private Activity notices(boolean secure) throws Exception {
        app.loginAs("alice01", "alice12345");
        if (!secure) return app.step("start app.im.ui.activity.ApprovalNotificationActivity");
        app.step("click tv_secure_mode");
        // When the top screen is not a PasscodeActivity, or is one opened with open_passcode
        // "open", the digits 1 to 4 go into edittext1..edittext4 and then "1234" into
        // passcode_again, before the shared final confirm.
        if (!(app.top() instanceof PasscodeActivity) || "open".equals(app.top().getIntent().getStringExtra("open_passcode"))) {
            for (int i = 1; i <= 4; i++) app.step("type edittext" + i + " " + i);
            app.step("click confirm");
            app.step("type passcode_again 1234");
        }
        app.step("click confirm");
        // In secure mode the notices are reached as a conversation row named Approvals, so the
        // wait is for that row before clicking it.
        app.until(() -> rows(app.top(), R.id.mRVApprovalNotification, R.id.contact_name_txt).contains("Approvals"));
        return app.step("click contact_name_txt Approvals");
    }

    /** The texts of a list's rows (the view textId in each); in the notices, "+" marks those offering agree/reject. */
    private static List<String> rows(Activity activity, int listId, int textId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // A missing list gives an empty result instead of an exception, so until can poll before
        // the screen has built its list.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View ops = row.findViewById(R.id.approval_ops);
            // A decided notice keeps its text but loses the suffix; the reload and decision tests
            // wait for exactly that change.
            rows.add(((TextView) row.findViewById(textId)).getText() + (ops != null && ops.getVisibility() == View.VISIBLE ? "+" : ""));
        }
        return rows;
    }

    private static List<String> notices(Activity activity) {
        return rows(activity, R.id.approval_list, R.id.approval_content);
    }

    /** Each file of the details: name|state. */
    private static List<String> files(Activity details) {
        RecyclerView list = details.findViewById(R.id.attach_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.attach_name)).getText() + "|" + ((TextView) row.findViewById(R.id.attach_state)).getText());
        }
        return rows;
    }

    private static View file(Activity details, int index) {
        return ((RecyclerView) details.findViewById(R.id.attach_list)).getChildAt(index);
    }

    /** Taps the button (id) of the notice showing text. */
    private Activity tap(Activity list, String text, int id) throws Exception {
        RecyclerView rows = list.findViewById(R.id.approval_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Every row whose text matches is clicked, not only the first; the activity returned
            // afterwards comes from app.step("shot tap").
            if (((TextView) row.findViewById(R.id.approval_content)).getText().toString().equals(text)) row.findViewById(id).performClick();
        }
        return app.step("shot tap");
    }

    private static boolean held(String user, String body) {
        // True when any message the server holds for that user has exactly this body; used to
        // check who was told of a decision.
        return StandInServer.start().heldMessages(user).stream().anyMatch(m -> body.equals(m.body));
    }

    private static WorkflowApi.Approval approval(String id) {
        // Returns the server's own record, so a test can read it and also change its status
        // directly, as the reload test does with w3.
        return StandInServer.start().workflows().approval(id);
    }

    @Test
    public void theApprovalConversationListsNoticesAndReloadRefetches() throws Exception {
        Activity list = notices(true);
        assertTrue(list instanceof ApprovalNotificationActivity);
        app.until(() -> notices(list).size() == 3);
        // The three notices are pending, and each offers agree/reject. Badge request, first in the
        // list, is w3 here; after w3 is set to agreed on the server, only the refetch from
        // tv_title_right removes its "+".
        assertEquals(List.of("Bob asks for your approval: Badge request+", "Bob asks for your approval: Contract sign-off+",
                "Bob asks for your approval: Leave request+"), notices(list));
        approval("w3").status = "agreed";
        app.step("click tv_title_right");
        app.until(() -> notices(list).get(0).equals("Bob asks for your approval: Badge request"));
        assertEquals("Bob asks for your approval: Badge request", notices(list).get(0));
    }

    @Test
    public void theDetailsShowTheApprovalAndItsFilesDownloadOneAtATime() throws Exception {
        notices(false);
        Activity details = app.step("click approval_content Bob asks for your approval: Leave request");
        // w1's details list four files, each first offering Download; "../../x" is a name that
        // contains parent-directory segments.
        app.until(() -> files(details).size() == 4);
        assertEquals("Waiting for Alice", ((TextView) details.findViewById(R.id.approval_status)).getText().toString());
        assertEquals(List.of("plan.pdf|Download", "notes.txt|Download", "gone.doc|Download", "../../x|Download"), files(details));
        file(details, 0).performClick();
        file(details, 1).performClick();
        // Two files are tapped back to back, and 50 ms later the second still reads Waiting:
        // downloads run one at a time, the second after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("notes.txt|Waiting", files(details).get(1));
        app.until(() -> files(details).get(1).equals("notes.txt|Open"));
        assertEquals(List.of("plan.pdf|Open", "notes.txt|Open"), files(details).subList(0, 2));
        // Downloads land in the global cache under a folder named after the approval id, e.g.
        // approval-w1/plan.pdf.
        assertTrue(new File(FileUtils.getGlobalCachePath() + "approval-w1/plan.pdf").exists());
        app.step("click attach_name plan.pdf");
        // app.outside records the intents sent out of the app; the last one must be a view intent
        // typed application/pdf.
        Intent open = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        app.step("click attach_name gone.doc");
        // gone.doc has no content on the server at first, so its row ends up offering a retry.
        // After putFile stores bytes for index 2, a second tap succeeds.
        app.until(() -> files(details).get(2).equals("gone.doc|Failed, tap to retry"));
        assertEquals("gone.doc|Failed, tap to retry", files(details).get(2));
        StandInServer.start().workflows().putFile("w1", 2, "found again".getBytes());
        app.step("click attach_name gone.doc");
        app.until(() -> files(details).get(2).equals("gone.doc|Open"));
        assertEquals("gone.doc|Open", files(details).get(2));
        app.step("click attach_name ../../x");
        // The name with parent segments reads as failed right after the tap, and no file x appears
        // in the cache folder's parent.
        assertEquals("../../x|Failed, tap to retry", files(details).get(3));
        assertFalse(new File(new File(FileUtils.getGlobalCachePath()).getParentFile(), "x").exists());
    }

    @Test
    public void agreeingWithAReasonIsRecordedAndTheProposerHearsIt() throws Exception {
        Activity list = notices(false);
        app.until(() -> notices(list).size() == 3);
        // Agree on this notice opens the opinion screen. Confirming with "ok" sets w1 to agreed,
        // records the reason as its first opinion and holds a message for bob.
        Activity opinion = tap(list, "Bob asks for your approval: Leave request", R.id.btn_agree);
        assertTrue(opinion instanceof ApprovalOpinionActivity);
        app.step("type et_reason ok");
        app.step("click btn_agree");
        app.until(() -> "agreed".equals(approval("w1").status));
        WorkflowApi.Approval w1 = approval("w1");
        assertEquals("agreed", w1.status);
        assertEquals("ok", w1.opinions.get(0).reason);
        assertTrue(held("bob", "Alice agreed: Leave request (ok)"));
        // Back on the list, the leave request, third here, has lost its "+".
        app.until(() -> app.top() == list && notices(list).get(2).equals("Bob asks for your approval: Leave request"));
        assertEquals("Bob asks for your approval: Leave request", notices(list).get(2));
    }

    @Test
    public void aSignedDocApprovalOpensItsDetailsAndA61SuoOneIsDecidedInTheList() throws Exception {
        Activity list = notices(false);
        app.until(() -> notices(list).size() == 3);
        // For the contract sign-off, agree opens the details instead and decides nothing, so w2
        // stays pending. Reject on the badge request decides straight from the list and leaves the
        // list on top.
        Activity details = tap(list, "Bob asks for your approval: Contract sign-off", R.id.btn_agree);
        assertTrue(details instanceof ApprovalDetailsActivity);
        assertEquals("pending", approval("w2").status);
        app.step("back");
        tap(list, "Bob asks for your approval: Badge request", R.id.btn_reject);
        app.until(() -> "rejected".equals(approval("w3").status));
        assertEquals("rejected", approval("w3").status);
        assertTrue(held("bob", "Alice rejected: Badge request"));
        assertEquals(list, app.top());
        app.until(() -> notices(list).get(0).equals("Bob asks for your approval: Badge request"));
        assertEquals("Bob asks for your approval: Badge request", notices(list).get(0));
    }

    @Test
    public void forwardingGoesToTheChosenContactUnlessTheReasonIsTooLong() throws Exception {
        notices(false);
        app.step("click approval_content Bob asks for your approval: Leave request");
        app.until(() -> app.top().findViewById(R.id.approval_layout).isShown());
        Activity opinion = app.step("click btn_forward");
        // A 101-character reason is refused: the overflow hint is toasted and the opinion screen
        // stays on top.
        app.step("type et_reason " + "x".repeat(101));
        app.step("click btn_forward");
        assertEquals(opinion.getString(R.string.approval_reason_overflow_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(opinion, app.top());
        app.step("type et_reason Carol knows the plan");
        // With a valid reason, forwarding leads to the address book. Picking Carol makes her w1's
        // approver, records the reason and holds a notice for her.
        assertTrue(app.step("click btn_forward") instanceof AddressBookActivity);
        app.step("click contact_name_txt Carol");
        app.until(() -> "carol".equals(approval("w1").approver));
        assertEquals("carol", approval("w1").approver);
        assertEquals("Carol knows the plan", approval("w1").opinions.get(0).reason);
        assertTrue(held("carol", "Alice forwarded to you: Leave request"));
        // Once forwarding completes, the details screen hides its approval layout and names the
        // new approver.
        app.until(() -> app.top() instanceof ApprovalDetailsActivity && !app.top().findViewById(R.id.approval_layout).isShown()
                && ((TextView) app.top().findViewById(R.id.approval_status)).getText().toString().equals("Waiting for Carol"));
        assertEquals("Waiting for Carol", ((TextView) app.top().findViewById(R.id.approval_status)).getText().toString());
    }

    @Test
    public void aLongPressDeletesANoticeHereOrSaysItFailed() throws Exception {
        Activity list = notices(false);
        app.until(() -> notices(list).size() == 3);
        app.step("longclick approval_content Bob asks for your approval: Badge request");
        app.step("click menu_item_text Delete here");
        app.until(() -> notices(list).size() == 2);
        assertEquals(2, notices(list).size());
        // Delete here removes the notice both from the list and from MessageManager's stored
        // approval notices.
        assertEquals(2, MessageManager.getInstance().getApprovalNotices().size());
        app.step("longclick approval_content Bob asks for your approval: Leave request");
        // Removing a stored notice while the menu is open makes the following Delete here fail,
        // which toasts delete_failed.
        MessageManager.getInstance().deleteMessageLocal(MessageManager.getInstance().getApprovalNotices().get(1).getUniqueId());
        app.step("click menu_item_text Delete here");
        assertEquals(list.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
    }
}
