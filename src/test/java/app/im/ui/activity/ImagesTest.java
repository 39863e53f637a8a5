/*
 * Tests picture handling. That covers the gallery picker grid and its preview pager, the one-image
 * rule for reading a QR code, and the title colour in secure mode. It also covers received
 * pictures, a burn-after-read picture, saving a picture to a cloud folder and deleting files from
 * a group drive. grid() starts ImageGridViewActivity with optional extras and waits for all four
 * gallery images. The message tests log alice in and have bob send files from
 * GalleryProvider.root. The checks read MessageManager, StandInServer's records and the screens'
 * views.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import app.comm.GalleryProvider;
import standin.server.StandInServer;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /**
     * Absolute paths under the gallery root, used both to send files and to compare the picker's
     * result.
     */
    private static String gallery(String path) {
        return new File(GalleryProvider.root, path).getPath();
    }

    /**
     * purpose is appended to the start step as is, so it is empty or starts with a space, such as
     * " purpose=select_a_qr_code_img".
     */
    private Activity grid(String purpose) throws Exception {
        app.launch();
        Activity grid = app.step("start app.im.ui.activity.ImageGridViewActivity" + purpose);
        // Waits until all four gallery images are counted, so cell indexes point at loaded cells.
        app.until(() -> ((ImageGridViewActivity) grid).getTotalCount() == 4);
        return grid;
    }

    private static android.view.ViewGroup cells(Activity grid) {
        return grid.findViewById(R.id.image_grid);
    }

    private void check(Activity grid, int cell) throws Exception {
        // The checkbox is clicked directly, not through a step. The always-true until that follows
        // is the driver's pass before the test goes on.
        cells(grid).getChildAt(cell).findViewById(R.id.cb_select).performClick();
        app.until(() -> true);
    }

    @Test
    public void picksTheImagesOfAGalleryFolder() throws Exception {
        Activity grid = grid("");
        app.step("click tv_dir_name");
        app.step("click tv_dir_item Camera (2)");
        // The Camera folder filters the grid down to its 2 images.
        assertEquals(2, cells(grid).getChildCount());
        check(grid, 1);
        app.step("click tv_dir_name");
        app.step("click tv_dir_item Screenshots (1)");
        // Switching to Screenshots keeps the Camera pick, so two paths come back.
        check(grid, 0);
        app.step("click tv_title_right");
        assertTrue(grid.isFinishing());
        List<String> paths = shadowOf(grid).getResultIntent().getStringArrayListExtra("image_paths");
        assertEquals(2, paths.size());
        // Paths come back in the order they were picked: the Camera image first, then
        // Screenshots/chart.png.
        assertTrue(paths.get(0).startsWith(gallery("Camera")) && paths.get(1).equals(gallery("Screenshots/chart.png")));
    }

    @Test
    public void aQrCodeIsReadFromOneImageOnly() throws Exception {
        Activity grid = grid(" purpose=select_a_qr_code_img");
        check(grid, 0);
        check(grid, 1);
        app.step("click tv_title_right");
        // Two images picked for a QR scan give the only_a_qr_img_for_scan toast, and the grid
        // stays open.
        app.until(() -> ShadowToast.showedToast(grid.getString(R.string.only_a_qr_img_for_scan)));
        assertTrue(ShadowToast.showedToast(grid.getString(R.string.only_a_qr_img_for_scan)));
        assertFalse(grid.isFinishing());
    }

    @Test
    public void previewSwipesTogglesTheBarsAndHidesAnEmptySelection() throws Exception {
        Activity grid = grid("");
        check(grid, 0);
        check(grid, 1);
        ImageSelectPreviewActivity p = (ImageSelectPreviewActivity) app.step("click tv_preview");
        ((ViewPager) p.findViewById(R.id.image_pager)).getChildAt(0).performClick();
        assertTrue(p.isTitleHidden());
        ((ViewPager) p.findViewById(R.id.image_pager)).getChildAt(0).performClick();
        assertFalse(p.isTitleHidden());
        // Both images start picked. Unpicking page 1 leaves one, so after the swipe to 2/2 the
        // selected strip still shows, and unpicking page 2 empties it and hides it.
        app.step("click cb_select");
        app.step("swipe image_pager left");
        assertEquals("2/2", ((TextView) p.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, p.findViewById(R.id.selectedRV).getVisibility());
        app.step("click cb_select");
        assertEquals(View.GONE, p.findViewById(R.id.selectedRV).getVisibility());
    }

    @Test
    public void titleColoursFollowSecureMode() throws Exception {
        login();
        Activity grid = app.step("start app.im.ui.activity.ImageGridViewActivity");
        TextView title = grid.findViewById(R.id.tv_title);
        // Logged in without secure mode the title uses the unsecure colour. setSecMode with
        // running_switch_on then changes it on the open screen.
        assertEquals(ContextCompat.getColor(grid, R.color.unsec_title_txt_color), title.getCurrentTextColor());
        ak.im.sdk.manager.AKeyManager.getInstance().setSecMode(grid, "running_switch_on");
        app.until(() -> title.getCurrentTextColor() == ContextCompat.getColor(grid, R.color.sec_title_txt_color));
        assertEquals(ContextCompat.getColor(grid, R.color.sec_title_txt_color), title.getCurrentTextColor());
    }

    /** alice logged in, once bob's waiting messages came. */
    private void login() throws Exception {
        // A plain login through the form, then a wait for bob's queued messages, so later lookups
        // of bob's messages are not empty.
        app.loginForm();
        app.login("alice01", "alice12345");
        app.until(() -> app.top() instanceof MainActivity && !MessageManager.getInstance().getMessagesByWith("bob@im.example").isEmpty());
    }

    /** A picture bob sends alice, its file here removed again: the original is on the server only. */
    private ChatMessage receivedImage(String file) throws Exception {
        login();
        app.step("file bob alice " + gallery(file));
        app.until(() -> !images().isEmpty());
        ChatMessage message = images().get(0);
        // The downloaded file is deleted so the preview has to fetch the original again, and the
        // assert proves the file was there.
        assertTrue(new File(message.getAttachment().getSrcUri()).delete());
        return message;
    }

    private static List<ChatMessage> images() {
        List<ChatMessage> images = new ArrayList<>();
        for (ChatMessage m : MessageManager.getInstance().getMessagesByWith("bob@im.example")) {
            if ("image".equals(m.getType())) images.add(m);
        }
        return images;
    }

    /** As ChatUtils.openBurnMessage opens it. */
    private ImagePreviewActivity open(ChatMessage message) throws Exception {
        // The preview is started with only the message's unique id, so the message goes into the
        // tmp store first for the screen to find.
        MessageManager.addOneMsgIntoTmp(message);
        return (ImagePreviewActivity) app.step("start app.im.ui.activity.ImagePreviewActivity message.im.key=" + message.getUniqueId());
    }

    @Test
    public void anImageMessageShowsItsOriginalAndAGifAnimates() throws Exception {
        ChatMessage message = receivedImage("Download/blink.gif");
        ImagePreviewActivity preview = open(message);
        ImageView image = preview.findViewById(R.id.iv_full_image);
        app.until(() -> image.getDrawable() instanceof GifDrawable);
        // Opening the preview brought the deleted file back.
        assertTrue(new File(message.getAttachment().getSrcUri()).exists());
        // Glide's animated drawable, both frames (it runs while its window is visible, which Robolectric's never is)
        assertEquals(2, ((GifDrawable) image.getDrawable()).getFrameCount());
    }

    @Test
    public void aBurnAfterReadImageIsDestroyedAtTheEndOfItsCountdown() throws Exception {
        login();
        app.secureMode();
        app.step("burn bob alice " + gallery("Camera/lake.png"));
        app.until(() -> !images().isEmpty());
        ChatMessage message = images().get(0);
        app.step("click contact_name_txt Bob");
        app.step("click tv_msg_content lake.png");
        ImagePreviewActivity preview = (ImagePreviewActivity) app.until(() -> app.top() instanceof ImagePreviewActivity);
        TextView countdown = preview.countdownView;
        // The count may already have dropped below 10 when it is read, so any value from 10 down
        // to 1 passes.
        assertTrue(countdown.getText().toString().matches("10|[1-9]"));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.photo_preview).getVisibility());
        app.until(() -> preview.getString(R.string.destory).equals(countdown.getText().toString()));
        // At the end of the countdown the picture is hidden, and then the message is removed
        // locally and recorded as destroyed on the server.
        assertEquals(View.GONE, preview.findViewById(R.id.photo_preview).getVisibility());
        app.until(() -> MessageManager.getInstance().getOneMessageByUniqueId(message.getUniqueId()) == null);
        assertNull(MessageManager.getInstance().getOneMessageByUniqueId(message.getUniqueId()));
        assertTrue(StandInServer.start().data().destroys().stream().anyMatch(d -> d.ids.contains(message.getUniqueId())));
    }

    @Test
    public void theChatMenuKeepsAPictureInAChosenCloudFolder() throws Exception {
        login();
        // Alice's usage is read before the save, so exactly one copy of the file's size must be
        // added.
        long used = StandInServer.start().cloud().used("alice");
        app.step("file bob alice " + gallery("Camera/lake.png"));
        app.until(() -> !images().isEmpty());
        Activity chat = app.step("start app.im.ui.activity.ChatActivity aim_user=bob@im.example");
        app.step("longclick tv_msg_content lake.png");
        app.step("click menu_item_text " + chat.getString(R.string.menu_cloud_drive));
        app.step("click text1 Projects");
        app.until(() -> ShadowToast.showedToast(chat.getString(R.string.miyun_saved_x, "Projects")));
        assertEquals(used + new File(gallery("Camera/lake.png")).length(), StandInServer.start().cloud().used("alice"));
    }

    @Test
    public void theGroupDriveDeletesPickedFilesAndTellsTheChatScreens() throws Exception {
        login();
        standin.server.CloudIqs cloud = StandInServer.start().cloud();
        // Three 10-byte files go into folder 0 of team. The count is taken afterwards, since the
        // seed may already hold files there.
        for (String name : List.of("a.txt", "b.txt", "c.txt")) cloud.add("team", 0, "bob", name, new byte[10]);
        int files = cloud.files("team", 0).size();
        Activity drive = app.step("start app.im.ui.activity.AttachManageActivity purpose=group_ak_cloud_manage with=team@chat.im.example");
        android.widget.ListView list = drive.findViewById(R.id.miyun_list);
        app.until(() -> list.getAdapter().getCount() == files);
        app.step("click tv_title_right");
        app.step("click item_text a.txt");
        app.step("click item_text b.txt");
        app.step("click btn_delete");
        // Deleting the two picked rows leaves files - 2 both in the list and on the server.
        app.until(() -> list.getAdapter().getCount() == files - 2);
        assertEquals(files - 2, cloud.files("team", 0).size());
        // The drive also broadcasts REQUEST_REFRESH_MSG with session_type group, so open chat
        // screens can refresh.
        assertTrue(shadowOf(drive.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                ak.im.BroadcastActions.REQUEST_REFRESH_MSG.equals(i.getAction()) && "group".equals(i.getStringExtra("session_type"))));
    }
}
