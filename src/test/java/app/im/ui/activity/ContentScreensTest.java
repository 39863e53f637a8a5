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

import java.io.File;

import standin.server.SettingsIqs;
import standin.server.StandInServer;

/** Screens that show what their callers hand them: a burn-after-read text, a group's preview, the chat settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentScreensTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aBurnTextShowsUntilItsCountdownEndsAndTheMessageSoundIsKeptOnTheServer() throws Exception {
        app.loginAs("alice01", "alice12345");
        app.step("message bob alice Burn me");
        ChatMessage[] burn = new ChatMessage[1];
        app.until(() -> MessageManager.getInstance().getMessagesByWith("bob@im.example").stream()
                .anyMatch(m -> "Burn me".equals((burn[0] = m).getContent())));
        // as a tap on the message opens it
        ChatUtils.openBurnMessage(app.top(), burn[0]);
        Activity view = app.until(() -> app.top() instanceof BurnMsgViewActivity);
        assertEquals("Burn me", text(view, R.id.tv_burn_content));
        app.until(() -> view.getString(R.string.destory).equals(text(view, R.id.tv_countdown)));
        assertEquals(View.GONE, view.findViewById(R.id.tv_burn_content).getVisibility());
        assertNull(MessageManager.getInstance().getOneMessageByUniqueId(burn[0].getUniqueId()));

        app.step("start app.ui.activity.settings.SettingsActivity");
        Activity chat = app.step("click chat_set_txt");
        assertTrue(chat.<AKSwitchBtn>findViewById(R.id.msg_sound_toggle_btn).isChecked());
        app.step("click msg_sound_toggle_btn");
        app.until(() -> !SettingsIqs.get().of("alice").switches.get("pushsoundswitch"));
        assertFalse(SettingsIqs.get().of("alice").switches.get("pushsoundswitch"));
        app.step("restart");
        app.until(() -> app.top() instanceof MainActivity);
        app.step("start app.ui.activity.settings.SettingsActivity");
        assertFalse(app.step("click chat_set_txt").<AKSwitchBtn>findViewById(R.id.msg_sound_toggle_btn).isChecked());
    }

    @Test
    public void aGroupNotJoinedOpensItsPreviewFromItsCodeAndThePublicListAndJoinOpensItsChat() throws Exception {
        app.loginAs("alice01", "alice12345");
        app.step("start app.im.ui.activity.ChatActivity aim_user=bob@im.example");
        String qr = SessionsTest.qrCode("{\"type\":\"groupinfo\",\"name\":\"lounge\",\"info\":\"lounge\"}");
        app.step("file bob alice " + qr);
        app.step("longclick tv_msg_content " + new File(qr).getName());
        app.step("click menu_item_text Recognise QR code");
        Activity preview = app.until(() -> app.top() instanceof GroupPreviewActivity && "Lounge".equals(text(app.top(), R.id.tv_title)));
        assertEquals("Lunch at noon on Fridays", text(preview, R.id.tv_group_notice));
        app.step("back");

        app.step("start app.im.ui.activity.PublicGroupListActivity");
        app.step("click item_text Lounge");
        app.until(() -> app.top() instanceof GroupPreviewActivity && "Lounge".equals(text(app.top(), R.id.tv_title)));
        app.step("click btn_join");
        app.until(() -> app.top() instanceof GroupChatActivity);
        assertTrue(app.top() instanceof GroupChatActivity);
        assertTrue(StandInServer.start().data().group("lounge").members.contains("alice"));
    }
}
