/*
 * Checks file-carrying messages end to end. chat logs alice in with secure mode and opens a
 * conversation, and messages and texts read that chat's adapter. On the server side, held pulls
 * each held message's attachment type and key out of its XML, and download fetches a key's bytes
 * over the server's HTTP port. Comparing those bytes with the local file shows that an upload or
 * forward carried the right content.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

/** Messages that carry files: sent from the chat's input, forwarded from its multi-select, taken in a group, and the group's watch views. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        // The recording test sets the video property to choose the clip the recorder returns;
        // clearing it keeps that choice out of later tests.
        System.clearProperty("video");
        app.close();
    }

    /** alice logged in with secure mode on, every conversation shown; then the one named. */
    private Activity chat(String name) throws Exception {
        app.loginAs("alice01", "alice12345");
        app.secureMode();
        // Waits until the conversation list is showing and the team group is known, so a click on
        // Team can find it.
        app.until(() -> app.top().findViewById(R.id.contact_name_txt) != null && GroupManager.getInstance().isGroupExist("team"));
        return app.step("click contact_name_txt " + name);
    }

    private static List<ChatMessage> messages(Activity chat) {
        ListView list = chat.findViewById(R.id.message_list);
        List<ChatMessage> out = new ArrayList<>();
        // Reads the adapter, not the visible children, so messages scrolled out of view are
        // included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add((ChatMessage) list.getAdapter().getItem(i));
        }
        return out;
    }

    private static List<String> texts(Activity chat) {
        List<String> out = new ArrayList<>();
        messages(chat).forEach(m -> out.add(m.getContent()));
        return out;
    }

    /** alice's stored message in the group with that content. */
    private static ChatMessage stored(String content) {
        // get() throws when nothing matches. In the plan.txt wait, the && means this is reached
        // only after the server history already holds the file.
        return MessageManager.getInstance().getMessagesByWith("team@chat.im.example").stream().filter(m -> content.equals(m.getContent())).findFirst().get();
    }

    /** The held messages for the user with that body: each one's attachment type and key ("" for none). */
    private static List<String> held(String user, String body) {
        List<String> out = new ArrayList<>();
        for (StandInServer.HeldMessage m : StandInServer.start().heldMessages(user)) {
            Matcher type = Pattern.compile("type=['\"](image|video|file)['\"]").matcher(m.xml);
            Matcher key = Pattern.compile("key=['\"]([^'\"]+)").matcher(m.xml);
            // The patterns accept single or double quotes. A message with that body but without
            // both a type and a key yields "", which callers treat as not sent yet; type="image"
            // key="k1" gives "image k1".
            if (body.equals(m.body)) out.add(type.find() && key.find() ? type.group(1) + " " + key.group(1) : "");
        }
        return out;
    }

    /** The bytes the server gives for a key. */
    private static byte[] download(String key) throws Exception {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + StandInServer.start().httpPort() + "/file/" + key).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aGalleryPictureReachesBobAndForwardsReachCarolWithTheirFiles() throws Exception {
        Activity chat = chat("Bob");
        app.step("grant WRITE_EXTERNAL_STORAGE");
        Activity grid = app.step("click btn_picture");
        app.until(() -> ((ImageGridViewActivity) grid).getTotalCount() == 4);
        app.step("click cb_select");
        app.step("click tv_title_right");
        // The picked picture is the third message, index 2; the wait lasts until bob holds it with
        // both a type and a key.
        ChatMessage picture = messages(chat).get(2);
        app.until(() -> !held("bob", picture.getContent()).isEmpty() && !held("bob", picture.getContent()).get(0).isEmpty());
        String[] sent = held("bob", picture.getContent()).get(0).split(" ");
        assertEquals("image", sent[0]);
        assertArrayEquals(Files.readAllBytes(new File(picture.getAttachment().getSrcUri()).toPath()), download(sent[1]));

        // bob's picture, alone (ChatUtils.doTransmitMsg), then with alice's (doTransmitMessages), to Carol
        app.step("file bob alice stubs/gallery/Download/blink.gif");
        // The file step has bob send alice the gif; the test waits until its status reads download
        // before forwarding it.
        app.until(() -> texts(chat).contains("blink.gif") && "download".equals(messages(chat).get(3).getStatus()));
        String key = messages(chat).get(3).getAttachment().getKey();
        app.step("longclick tv_msg_content blink.gif");
        app.step("click menu_item_text Multi-select");
        app.step("click btn_multi_forward");
        Activity carol = app.step("click contact_name_txt Carol");
        assertEquals("carol@im.example", ((ChatActivity) carol).getWith());
        app.until(() -> held("carol", "blink.gif").size() == 1);
        // carol gets the same key alice's copy carries, and that key serves the gif's bytes.
        assertEquals(List.of("image " + key), held("carol", "blink.gif"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/gallery/Download/blink.gif").toPath()), download(key));
        assertSame(chat, app.step("back")); // the picker went; blink.gif stays picked
        app.step("longclick tv_msg_content " + picture.getContent());
        app.step("click menu_item_text Multi-select");
        app.step("click btn_multi_forward");
        app.step("click contact_name_txt Carol");
        // blink.gif stays picked, so the second forward sends it again along with the picture.
        // carol then holds two gifs under one key and the picture under the key bob received.
        app.until(() -> held("carol", "blink.gif").size() == 2 && held("carol", picture.getContent()).size() == 1);
        assertEquals(List.of("image " + key, "image " + key), held("carol", "blink.gif"));
        assertEquals(List.of("image " + sent[1]), held("carol", picture.getContent()));

        // back in Bob's chat, a video recorded (the recorder stand-in given one) reaches bob as a video, with its key
        assertEquals(chat, app.step("back"));
        // The property names the clip to record; camera and audio permissions are granted before
        // record is tapped.
        System.setProperty("video", "stubs/gallery/clip.mp4");
        app.step("grant CAMERA");
        app.step("grant RECORD_AUDIO");
        app.step("click btn_video");
        app.until(() -> !held("bob", "clip.mp4").isEmpty() && !held("bob", "clip.mp4").get(0).isEmpty());
        String[] video = held("bob", "clip.mp4").get(0).split(" ");
        assertEquals("video", video[0]);
        assertArrayEquals(Files.readAllBytes(new File("stubs/gallery/clip.mp4").toPath()), download(video[1]));
    }

    @Test
    public void filesGoIntoTheTeamAndItsInfoShowsOneMembersOrSpecialAttentionsMessages() throws Exception {
        Activity chat = chat("Team");
        File notes = File.createTempFile("notes", ".txt");
        Files.write(notes.toPath(), "notes".getBytes());
        app.step("groupmessage carol team Got it");
        app.step("file bob team " + notes.getPath());
        app.until(() -> texts(chat).contains(notes.getName()));
        ChatMessage got = messages(chat).get(2);
        // The file received in the group is the third message: from bob, not yet downloaded, and
        // served by the server under its key.
        assertEquals(List.of("file", "bob@im.example", "undownload"), List.of(got.getType(), got.getFrom(), got.getStatus()));
        assertArrayEquals("notes".getBytes(), download(got.getAttachment().getKey()));

        // alice's own file into the room; an empty one is refused
        app.step("grant WRITE_EXTERNAL_STORAGE");
        app.step("click btn_file");
        // The file button sends a GET_CONTENT intent out of the app, and the pick step answers it
        // with a path.
        assertEquals(Intent.ACTION_GET_CONTENT, app.outside.get(app.outside.size() - 1).getAction());
        File plan = new File(chat.getCacheDir(), "plan.txt");
        Files.write(plan.toPath(), "plan".getBytes());
        app.step("pick " + plan.getPath());
        // Waits until carol's history of team includes plan.txt and alice's stored copy reads
        // success before downloading it.
        app.until(() -> StandInServer.start().groupHistory("team", "carol").contains("plan.txt") && "success".equals(stored("plan.txt").getStatus()));
        assertArrayEquals("plan".getBytes(), download(stored("plan.txt").getAttachment().getKey()));
        File empty = new File(chat.getCacheDir(), "empty.txt");
        empty.createNewFile();
        app.step("click btn_file");
        app.step("pick " + empty.getPath());
        // An empty file is refused with a toast instead of being sent.
        assertTrue(ShadowToast.showedToast(chat.getString(R.string.file_is_empty_send_failed)));

        GroupInfoActivity info = (GroupInfoActivity) app.step("click tv_title");
        app.step("longclick member_name Carol");
        // Adding Carol to the attention list makes tv_special_att list only her message, "Got it".
        app.step("click text1 " + info.getString(R.string.add_attention_list));
        Activity special = app.step("click tv_special_att");
        assertEquals(List.of("Got it"), texts(special));
        app.step("back");
        app.step("longclick member_name Bob");
        // Choosing to see only Bob's messages lists his two, the agenda and the file, in order.
        Activity his = app.step("click text1 " + info.getString(R.string.only_check_x_msg, info.getString(R.string.only_check_x_his)));
        assertEquals(List.of("Agenda is up", notes.getName()), texts(his));
    }
}
