/*
 * Drives LaunchReviewActivity from a group chat. Publishing with a subject, an index and an
 * attached file is checked against the info screen, the server's record, the reviewed and
 * unreviewed lists, and the exported scores and feedback files. form() must run first: it logs in,
 * turns on secure mode and opens the form from the Team chat. The server's data grows during a
 * test, so close() stops the server and the next test starts from the seed. Failures are checked
 * through toasts, with the server's own text for a refusal and the app's string otherwise.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.server.ServerData;
import standin.server.StandInServer;

/** alice launches a review in her group team. */
@RunWith(RobolectricTestRunner.class)
public class LaunchReviewTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
        StandInServer.start().stop(); // the next test has only the seeded review
    }

    /** alice in secure mode opens Team's chat and its Review. */
    private LaunchReviewActivity form() throws Exception {
        app.loginAs("alice01", "alice12345");
        app.secureMode();
        // Both conditions are needed: the contact list must be drawn and the group must exist, or
        // the Team row could be missing when clicked.
        app.until(() -> app.top().findViewById(R.id.contact_name_txt) != null && GroupManager.getInstance().isGroupExist("team"));
        app.step("click contact_name_txt Team");
        return (LaunchReviewActivity) app.step("click tv_launch_review");
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The file the forward picker on top is offered. */
    private String offered() throws Exception {
        Activity picker = app.top();
        assertTrue(picker instanceof RecentChatListActivity);
        // The picker's intent carries the key of a temporary message, whose attachment is the file
        // offered for forwarding.
        File file = new File(MessageManager.getTmpMsg(picker.getIntent().getStringExtra("message.im.key")).getAttachment().getSrcUri());
        // Going back closes the picker, so the next step starts from the screen below it.
        app.step("back");
        // Name and content are joined with ':', so one assertion checks both.
        return file.getName() + ":" + new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private void toast(String text) throws Exception {
        app.until(() -> ShadowToast.showedToast(text));
        assertTrue(ShadowToast.showedToast(text));
    }

    /**
     * Launched from Team's chat with a file, the review's info shows; once bob has scored it, a tap on its
     * message in the chat shows him, the lists open, and the scores and feedback go to files to forward.
     */
    @Test
    public void aReviewWithAFileIsKeptItsInfoListsAndScoresOpen() throws Exception {
        LaunchReviewActivity form = form();
        app.step("type et_review_subject Q1 budget");
        app.step("click tv_add_index");
        app.step("type review_index_input Cost");
        app.step("click tv_add_attach");
        assertEquals(Intent.ACTION_GET_CONTENT, app.outside.get(app.outside.size() - 1).getAction());
        File file = new File(form.getCacheDir(), "plan.txt");
        // The file's content is "plan", and "pick" hands its path back as the result of the
        // GET_CONTENT intent.
        Files.write(file.toPath(), "plan".getBytes());
        app.step("pick " + file.getPath());
        // Submitting before the upload has finished would publish without the attachment.
        app.until(() -> !form.mUploadPresenter.getUploadedTransmissionBean().isEmpty());
        Activity info = app.step("click btn_submit");
        assertTrue(info instanceof ReviewInfoActivity);
        toast(form.getString(R.string.review_publish_success));
        assertEquals("Q1 budget|Cost|0 reviewed|3 not reviewed yet", text(info, R.id.tv_review_subject) + "|" + text(info, R.id.tv_review_items)
                + "|" + text(info, R.id.tv_view_reviewed) + "|" + text(info, R.id.tv_view_unreviewed));
        // Index 0 holds the seeded entry, so index 1 is the one just published.
        ServerData.Review review = StandInServer.start().data().group("team").reviews.get(1);
        assertEquals("Q1 budget", review.subject);
        assertEquals(java.util.List.of("Cost"), review.items);
        assertEquals(1, review.attachments.size());
        assertEquals(file.getPath(), MessageManager.getAttachPathList(String.valueOf(review.id)).getString(0));
        // This step records bob's score of 8 and feedback "Fine" on the server, which the counts
        // and exports below rely on.
        app.step("review bob " + review.id + " 8 Fine");
        app.step("back");
        app.until(() -> app.top().findViewById(R.id.tv_msg_content) != null);
        info = app.step("click tv_msg_content [Review] Q1 budget");
        assertEquals("1 reviewed|2 not reviewed yet", text(info, R.id.tv_view_reviewed) + "|" + text(info, R.id.tv_view_unreviewed));
        assertEquals("1 reviewed", text(app.step("click tv_view_reviewed"), R.id.tv_review_count));
        app.step("back");
        assertEquals("2 not reviewed yet", text(app.step("click tv_view_unreviewed"), R.id.tv_review_count));
        app.step("back");
        app.step("click tv_export_scores");
        // The CSV starts with a byte-order mark and ends its lines with CRLF.
        assertEquals("Q1 budget-review.csv:\uFEFFSubject,Reviewer,Cost (of 0),Feedback\r\nQ1 budget,Bob,8,Fine\r\n", offered());
        app.step("click tv_forward_feedback");
        assertEquals("Q1 budget-feedback.txt:Bob : Fine\r\n\r\n", offered());
        // the list closes when the server destroys the review
        Activity reviewed = app.step("click tv_view_reviewed");
        StandInServer.start().destroyReview(review.id);
        // Destroying it on the server must close the open list without any user action.
        app.until(reviewed::isFinishing);
        assertTrue(reviewed.isFinishing());
    }

    @Test
    public void aRefusalShowsTheServersTextAnyOtherFailureTheAppsOwn() throws Exception {
        LaunchReviewActivity form = form();
        app.step("click btn_submit");
        // An empty subject is refused with the server's text, not the app's own.
        toast("A review needs a subject");
        app.step("type et_review_subject Q1 budget");
        app.step("server down");
        app.step("click btn_submit");
        toast(form.getString(R.string.review_publish_failed));
        // A failed publish leaves the form on top, so nothing typed is lost.
        assertTrue(app.top() == form);
    }

    @Test
    public void backAsksOnlyWhenASubjectIsWritten() throws Exception {
        LaunchReviewActivity form = form();
        // A subject of spaces only counts as none, so back closes the form without asking.
        form.mEditReviewSubject.setText("   ");
        app.step("back");
        assertTrue(form.isFinishing());
        LaunchReviewActivity second = (LaunchReviewActivity) app.step("click tv_launch_review");
        app.step("type et_review_subject Q1");
        app.step("back");
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && !second.isFinishing());
        app.step("click dialog_positive");
        assertTrue(second.isFinishing());
    }
}
