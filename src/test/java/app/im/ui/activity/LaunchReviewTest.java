package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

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

    private LaunchReviewActivity form() throws Exception {
        app.loginForm();
        app.login("alice01", "alice12345");
        app.until(() -> app.top() instanceof MainActivity && GroupManager.getInstance().isGroupExist("team"));
        return (LaunchReviewActivity) app.step("start app.im.ui.activity.LaunchReviewActivity aim_group=team");
    }

    private void toast(String text) throws Exception {
        app.until(() -> ShadowToast.showedToast(text));
        assertTrue(ShadowToast.showedToast(text));
    }

    @Test
    public void aReviewWithAFileIsKeptAndItsInfoOpens() throws Exception {
        LaunchReviewActivity form = form();
        app.step("type et_review_subject Q1 budget");
        app.step("click tv_add_index");
        app.step("type review_index_input Cost");
        app.step("click tv_add_attach");
        assertEquals(Intent.ACTION_GET_CONTENT, app.outside.get(app.outside.size() - 1).getAction());
        File file = new File(form.getCacheDir(), "plan.txt");
        Files.write(file.toPath(), "plan".getBytes());
        shadowOf(form).callOnActivityResult(13, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        app.until(() -> !form.mUploadPresenter.getUploadedTransmissionBean().isEmpty());
        assertTrue(app.step("click btn_submit") instanceof ReviewInfoActivity);
        toast(form.getString(R.string.review_publish_success));
        ServerData.Review review = StandInServer.start().data().group("team").reviews.get(1);
        assertEquals("Q1 budget", review.subject);
        assertEquals(java.util.List.of("Cost"), review.items);
        assertEquals(1, review.attachments.size());
        assertEquals(file.getPath(), MessageManager.getAttachPathList(String.valueOf(review.id)).getString(0));
    }

    @Test
    public void aRefusalShowsTheServersTextAnyOtherFailureTheAppsOwn() throws Exception {
        LaunchReviewActivity form = form();
        app.step("click btn_submit");
        toast("A review needs a subject");
        app.step("type et_review_subject Q1 budget");
        app.step("server down");
        app.step("click btn_submit");
        toast(form.getString(R.string.review_publish_failed));
        assertTrue(app.top() == form);
    }

    @Test
    public void backAsksOnlyWhenASubjectIsWritten() throws Exception {
        LaunchReviewActivity form = form();
        form.mEditReviewSubject.setText("   ");
        app.step("back");
        assertTrue(form.isFinishing());
        LaunchReviewActivity second = (LaunchReviewActivity) app.step("start app.im.ui.activity.LaunchReviewActivity aim_group=team");
        app.step("type et_review_subject Q1");
        app.step("back");
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && !second.isFinishing());
        app.step("click dialog_positive");
        assertTrue(second.isFinishing());
    }
}
