/*
 * Drives the app's screens under Robolectric and checks both what they show and what StandInServer
 * recorded. The first test reads burn-after-read texts and a video until they are gone, once with
 * the server down. It then turns the message sound off in chat settings and checks that the switch
 * holds across a restart. The second test reaches a group's preview from a scanned code and from
 * the public list, then joins. Each test has its own StartCommand, and close() shuts it down and
 * clears the qrcode property after the test.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.ChatUtils;
import ak.view.AKSwitchBtn;
import app.comm.GalleryProvider;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.server.SettingsIqs;
import standin.server.StandInServer;

/** Screens that show what their callers hand them: a burn-after-read text or video, a group's preview, the chat settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentScreensTest {
    /**
     * JUnit builds a new instance for every test, so each test gets a fresh driver, and close()
     * ends it.
     */
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        // System properties live as long as the JVM does, so the code set by the group test would
        // otherwise still be there for later scans.
        System.clearProperty("qrcode");
        app.close();
    }

    /**
     * Returns the first message exchanged with bob whose content matches, or null when there is
     * none. The tests wait on that null to see a message gone.
     */
    private static ChatMessage received(String content) {
        return MessageManager.getInstance().getMessagesByWith("bob@im.example").stream().filter(m -> content.equals(m.getContent())).findFirst().orElse(null);
    }

    /**
     * The id must name a TextView on that screen; any other view fails the cast.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aBurnTextOrVideoIsGoneOnceReadEvenWithTheServerDownAndTheMessageSoundIsKeptOnTheServer() throws Exception {
        app.loginAs("alice01", "alice12345");
        app.secureMode();
        app.step("burn bob alice Burn me");
        app.step("click contact_name_txt Bob");
        // A lambda can only capture effectively final locals, so a one-slot array carries the
        // matched message out. Every message anyMatch looks at is stored, and anyMatch stops at
        // the first match, so the slot ends up holding "Burn me".
        ChatMessage[] received = new ChatMessage[1];
        app.until(() -> MessageManager.getInstance().getMessagesByWith("bob@im.example").stream()
                .anyMatch(m -> "Burn me".equals((received[0] = m).getContent())));
        ChatMessage burn = received[0];
        // The message arrived marked burn_after_read, which is what makes tapping it open the
        // countdown view.
        assertEquals("burn_after_read", burn.getDestroy());
        Activity view = app.step("click tv_msg_content Burn me");
        assertEquals("Burn me", text(view, R.id.tv_burn_content));
        // The countdown field shows the destory string once the count has run out. Only then is
        // the content expected to be hidden.
        app.until(() -> view.getString(R.string.destory).equals(text(view, R.id.tv_countdown)));
        assertEquals(View.GONE, view.findViewById(R.id.tv_burn_content).getVisibility());
        app.until(() -> MessageManager.getInstance().getOneMessageByUniqueId(burn.getUniqueId()) == null);
        assertNull(MessageManager.getInstance().getOneMessageByUniqueId(burn.getUniqueId()));
        // Reading the message must also be recorded on the server as a destroy that lists this
        // message's unique id.
        assertTrue(StandInServer.start().data().destroys().stream().anyMatch(d -> d.ids.contains(burn.getUniqueId())));
        app.step("back");

        // a burnt video is downloaded and plays once, then is gone here and on bob's side
        app.step("burn bob alice " + new File(GalleryProvider.root, "clip.mp4"));
        app.until(() -> received("clip.mp4") != null);
        String video = received("clip.mp4").getUniqueId();
        app.step("click tv_msg_content clip.mp4");
        // until hands back an Activity, and it is kept here as the player so its view can be
        // checked after the video ends.
        Activity player = app.until(() -> app.top() instanceof VideoPreviewActivity);
        app.step("end video_view");
        assertEquals(View.GONE, player.findViewById(R.id.video_view).getVisibility());
        // The local deletion and the server's destroy record are awaited in one condition, so
        // neither assert below can run ahead of its result.
        app.until(() -> received("clip.mp4") == null && StandInServer.start().data().destroys().stream().anyMatch(d -> d.ids.contains(video)));
        assertTrue(StandInServer.start().data().destroys().stream().anyMatch(d -> d.ids.contains(video)));
        assertNull(received("clip.mp4"));
        app.step("back");

        // with the server down a burn text read is gone here all the same at the end of its countdown
        app.step("burn bob alice Burn again");
        app.until(() -> received("Burn again") != null);
        // The server goes down before the message is opened, so whatever removes it here is local
        // only.
        app.step("server down");
        Activity again = app.step("click tv_msg_content Burn again");
        app.until(() -> again.getString(R.string.destory).equals(text(again, R.id.tv_countdown)) && received("Burn again") == null);
        assertNull(received("Burn again"));
        ListView list = app.step("back").findViewById(R.id.message_list);
        // Every row of the chat's list is checked too, so the message must be gone from the screen
        // as well as from MessageManager.
        for (int i = 0; i < list.getCount(); i++) assertNotEquals("Burn again", ((ChatMessage) list.getItemAtPosition(i)).getContent());
        app.step("server up");
        // Waits until the connection is effective again, so the settings change below can reach
        // the server.
        app.until(() -> ak.im.sdk.manager.ConnectionManager.getInstance().isEffective());
        app.step("back");

        app.step("click main_menu");
        app.step("click menu_item_text Settings");
        Activity chat = app.step("click chat_set_txt");
        assertTrue(chat.<AKSwitchBtn>findViewById(R.id.msg_sound_toggle_btn).isChecked());
        app.step("click msg_sound_toggle_btn");
        // The server keeps switches per user, and turning the toggle off must set alice's
        // pushsoundswitch to false.
        app.until(() -> !SettingsIqs.get().of("alice").switches.get("pushsoundswitch"));
        assertFalse(SettingsIqs.get().of("alice").switches.get("pushsoundswitch"));
        // After the restart the settings screen is reached again from MainActivity. The toggle
        // still reading off shows the value came back from storage.
        app.step("restart");
        app.until(() -> app.top() instanceof MainActivity);
        app.step("click main_menu");
        app.step("click menu_item_text Settings");
        assertFalse(app.step("click chat_set_txt").<AKSwitchBtn>findViewById(R.id.msg_sound_toggle_btn).isChecked());
    }

    @Test
    public void aGroupNotJoinedOpensItsPreviewFromItsCodeAndThePublicListAndJoinOpensItsChat() throws Exception {
        app.loginAs("alice01", "alice12345");
        app.step("grant CAMERA");
        // The Scan step below reads this group code through the qrcode property.
        System.setProperty("qrcode", "{\"type\":\"groupinfo\",\"name\":\"lounge\",\"info\":\"lounge\"}");
        app.step("click main_menu");
        app.step("click menu_item_text Scan");
        // The preview must be on top and titled Lounge, so the notice checked next comes from the
        // loaded group.
        Activity preview = app.until(() -> app.top() instanceof GroupPreviewActivity && "Lounge".equals(text(app.top(), R.id.tv_title)));
        assertEquals("Lunch at noon on Fridays", text(preview, R.id.tv_group_notice));
        app.step("back");

        app.step("click main_menu");
        app.step("click menu_item_text Public groups");
        app.step("click item_text Lounge");
        app.until(() -> app.top() instanceof GroupPreviewActivity && "Lounge".equals(text(app.top(), R.id.tv_title)));
        app.step("click btn_join");
        app.until(() -> app.top() instanceof GroupChatActivity);
        assertTrue(app.top() instanceof GroupChatActivity);
        // Joining is proved on the server's member list, not only by the chat opening.
        assertTrue(StandInServer.start().data().group("lounge").members.contains("alice"));
        // Back from the chat lands on the public list, not the preview.
        assertTrue(app.step("back") instanceof PublicGroupListActivity); // the preview went
    }
}
