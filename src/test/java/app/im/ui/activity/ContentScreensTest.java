package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.ChatUtils;
import ak.view.AKSwitchBtn;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


import standin.server.SettingsIqs;
import standin.server.StandInServer;

/** Screens that show what their callers hand them: a burn-after-read text, a group's preview, the chat settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentScreensTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        System.clearProperty("qrcode");
        app.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aBurnTextShowsUntilItsCountdownEndsAndTheMessageSoundIsKeptOnTheServer() throws Exception {
        app.loginAs("alice01", "alice12345");
        app.secureMode();
        app.step("burn bob alice Burn me");
        app.step("click contact_name_txt Bob");
        ChatMessage[] received = new ChatMessage[1];
        app.until(() -> MessageManager.getInstance().getMessagesByWith("bob@im.example").stream()
                .anyMatch(m -> "Burn me".equals((received[0] = m).getContent())));
        ChatMessage burn = received[0];
        assertEquals("burn_after_read", burn.getDestroy());
        Activity view = app.step("click tv_msg_content Burn me");
        assertEquals("Burn me", text(view, R.id.tv_burn_content));
        app.until(() -> view.getString(R.string.destory).equals(text(view, R.id.tv_countdown)));
        assertEquals(View.GONE, view.findViewById(R.id.tv_burn_content).getVisibility());
        app.until(() -> MessageManager.getInstance().getOneMessageByUniqueId(burn.getUniqueId()) == null);
        assertNull(MessageManager.getInstance().getOneMessageByUniqueId(burn.getUniqueId()));
        assertTrue(StandInServer.start().data().destroys().stream().anyMatch(d -> d.ids.contains(burn.getUniqueId())));
        app.step("back");
        app.step("back");

        app.step("click main_menu");
        app.step("click menu_item_text Settings");
        Activity chat = app.step("click chat_set_txt");
        assertTrue(chat.<AKSwitchBtn>findViewById(R.id.msg_sound_toggle_btn).isChecked());
        app.step("click msg_sound_toggle_btn");
        app.until(() -> !SettingsIqs.get().of("alice").switches.get("pushsoundswitch"));
        assertFalse(SettingsIqs.get().of("alice").switches.get("pushsoundswitch"));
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
        System.setProperty("qrcode", "{\"type\":\"groupinfo\",\"name\":\"lounge\",\"info\":\"lounge\"}");
        app.step("click main_menu");
        app.step("click menu_item_text Scan");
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
        assertTrue(StandInServer.start().data().group("lounge").members.contains("alice"));
        assertTrue(app.step("back") instanceof PublicGroupListActivity); // the preview went
    }
}
