/*
 * Robolectric tests that have bob send alice messages of several kinds, open her chat with him or
 * the team group, and tap each row to see what opens: an image preview, a chooser or a remembered
 * viewer app, a web page, a video player, or a profile. Helpers clear and read notifications, read
 * the loaded web address together with the title, and find bob's stored messages by their content.
 * The long test runs as one ordered sequence, because later taps depend on the chat, the stored
 * messages and the viewer choice made earlier.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import app.comm.GalleryProvider;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

/** Taps in a chat: a message opens by its kind, the sender's name his profile; the group's title; notifications. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTapTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /** alice logged in with secure mode on: the main screen lists every conversation. */
    private Activity secureLogin() throws Exception {
        Activity main = app.loginAs("alice01", "alice12345");
        app.secureMode();
        return main;
    }

    /**
     * Cancels every notification before returning the shadow, so anything a test later finds in it
     * was posted after this call.
     */
    private static ShadowNotificationManager notifications(Activity activity) {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        return shadowOf(nm);
    }

    /** The address the web view loaded and the screen's title. */
    private static String page(Activity web) {
        return shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl() + "|"
                + ((TextView) web.findViewById(R.id.tv_title)).getText();
    }

    /**
     * Returns the first of bob's stored messages whose content equals the text, or null when none
     * has arrived yet, which is what the waits below test for; file messages are matched by their
     * file name.
     */
    private static ChatMessage received(String content) {
        return MessageManager.getInstance().getMessagesByWith("bob@im.example").stream()
                .filter(m -> content.equals(m.getContent())).findFirst().orElse(null);
    }

    @Test
    public void aTapOpensEachMessageByItsKindAndBobIsNotifiedOutsideHisChat() throws Exception {
        Activity main = secureLogin();
        ShadowNotificationManager shown = notifications(main);
        // The text file is written to the app's cache before bob sends it, so that its path can be
        // passed to the file step.
        File notes = new File(main.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "minutes".getBytes());
        app.step("message bob alice Look at https://example.org/page");
        // The notification is tagged with bob's address and id 0, and it is posted while alice is
        // outside his chat.
        app.until(() -> shown.getNotification("bob@im.example", 0) != null);
        assertNotNull(shown.getNotification("bob@im.example", 0));
        app.step("file bob alice " + new File(GalleryProvider.root, "Camera/lake.png"));
        app.step("file bob alice " + notes.getPath());
        app.step("article bob alice shareable Quarterly news");
        app.step("card bob alice single carol");
        String card = "{\"type\":\"single\",\"userName\":\"carol\"}";
        // Waits until the last sends are stored before opening the chat, so every row the taps
        // need is there.
        app.until(() -> received(card) != null && received("notes.txt") != null && received("lake.png") != null);
        Activity chat = app.step("click contact_name_txt Bob");
        Activity image = app.step("click tv_msg_content lake.png");
        // The image preview is given the stored attachment's source URI.
        assertEquals(received("lake.png").getAttachment().getSrcUri(), image.getIntent().getStringExtra("image_uri"));
        app.step("back");
        // two apps on the phone open text: the one chosen with "always" opens the file from then on
        for (String pkg : new String[]{"org.example.notes", "org.example.reader"}) {
            ComponentName viewer = new ComponentName(pkg, pkg + ".Viewer");
            shadowOf(main.getPackageManager()).addActivityIfNotPresent(viewer);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addDataType("text/plain");
            // Registering both viewers for ACTION_VIEW of text/plain means more than one app can
            // open the file, so the tap shows a chooser instead of opening it directly.
            shadowOf(main.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        }
        app.step("click tv_msg_content notes.txt");
        app.step("click cb_always");
        // Even before a viewer is picked, the file sits at the attachment's source URI with bob's
        // content.
        assertEquals("minutes", new String(Files.readAllBytes(new File(received("notes.txt").getAttachment().getSrcUri()).toPath())));
        app.step("click text1 org.example.reader.Viewer");
        // app.outside collects intents sent to other apps, and its last entry must be the one the
        // chosen reader received.
        assertEquals("org.example.reader", app.outside.get(app.outside.size() - 1).getComponent().getPackageName());
        // The count is kept so the second tap can be shown to add exactly one intent, to the
        // reader, with no chooser in between.
        int outside = app.outside.size();
        app.step("click tv_msg_content notes.txt");
        assertEquals(outside + 1, app.outside.size());
        assertEquals("org.example.reader", app.outside.get(outside).getComponent().getPackageName());
        assertEquals(Intent.ACTION_VIEW, app.outside.get(outside).getAction());
        // a link opens its page titled with the chat's name, an article its page at the address the server gave it
        Activity page = app.step("click tv_msg_content Look at https://example.org/page");
        assertEquals("https://example.org/page|Bob", page(page));
        app.step("back");
        // a video is downloaded, then plays
        app.step("file bob alice " + new File(GalleryProvider.root, "clip.mp4"));
        app.until(() -> received("clip.mp4") != null);
        assertEquals("video", received("clip.mp4").getType());
        // The video does not exist locally yet, so the tap below has to download it before the
        // player opens.
        assertFalse(new File(received("clip.mp4").getAttachment().getSrcUri()).exists());
        app.step("click tv_msg_content clip.mp4");
        app.until(() -> app.top() instanceof VideoPreviewActivity);
        String played = shadowOf((android.widget.VideoView) app.top().findViewById(R.id.video_view)).getVideoPath();
        assertEquals(received("clip.mp4").getAttachment().getSrcUri(), played);
        // The bytes played equal the original clip, so the download is complete and not just a
        // file at the right path.
        assertArrayEquals(Files.readAllBytes(new File(GalleryProvider.root, "clip.mp4").toPath()), Files.readAllBytes(new File(played).toPath()));
        app.step("back");
        // The article opens at an address under the test server's file path, titled with the
        // article's own title.
        assertTrue(page(app.step("click tv_msg_content Quarterly news")).matches("http://127\\.0\\.0\\.1:18080/file/\\S+\\|Quarterly news"));
        app.step("click tv_forward");
        app.step("click contact_name_txt Carol");
        // The forward is checked on the server: carol's held messages must include an articles
        // message that carries the title.
        app.until(() -> StandInServer.start().heldMessages("carol").stream().anyMatch(m -> m.xml.contains("type=\"articles\"") && m.xml.contains("Quarterly news")));
        assertTrue(StandInServer.start().heldMessages("carol").stream().anyMatch(m -> m.xml.contains("type=\"articles\"") && m.xml.contains("Quarterly news")));
        app.step("back");
        app.step("back");
        assertEquals("carol@im.example", app.step("click tv_msg_content " + card).getIntent().getStringExtra("aim_user"));
        app.step("back");
        Activity profile = app.step("click tv_msg_from Bob");
        assertEquals("bob@im.example", profile.getIntent().getStringExtra("aim_user"));
        app.step("back");
        // Called while the chat is open only to clear the notifications, so the check below shows
        // that a message arriving while bob's chat is on screen posts none.
        notifications(chat);
        app.step("message bob alice Still here");
        // Waiting for the list to grow makes sure the new message has been handled before the
        // absence of a notification is checked.
        app.until(() -> received("Still here") != null && ((android.widget.ListView) chat.findViewById(R.id.message_list)).getCount() == 9);
        assertNull(shown.getNotification("bob@im.example", 0));
    }

    @Test
    public void inTheGroupAnArticleOpensWithoutForwardAndTheSenderWithTheGroup() throws Exception {
        secureLogin();
        app.until(() -> GroupManager.getInstance().isGroupExist("team"));
        // Unlike the article in the first test, this one is sent without "shareable".
        app.step("article bob team Minutes");
        app.step("click contact_name_txt Team");
        Activity page = app.step("click tv_msg_content Minutes"); // an article that may not be shared: no Forward
        assertEquals("Minutes", ((ak.im.module.IMMessage.ArticleMsgInfo) page.getIntent().getSerializableExtra("a-m-k")).title);
        assertFalse(page.findViewById(R.id.tv_forward).isShown());
        app.step("back");
        Activity profile = app.step("click tv_msg_from Bob");
        // From a group chat the sender's profile is opened with the group's address as well as his
        // own.
        assertEquals("team@chat.im.example", profile.getIntent().getStringExtra("group_name_key"));
    }
}
