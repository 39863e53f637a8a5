/*
 * Changes values on the server before login, then checks that the app picks them up and acts on
 * them: the enterprise's auto-add flag, a privacy switch, group invite notices and a group's mute
 * rules. Each test calls loginForm first, so the server data is edited before login sends it.
 * unreadNotices reads the unread count of the notification conversation from MessageManager.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;

import android.app.Activity;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.SettingsIqs;
import standin.server.StandInServer;

/** Values the app reads under their callers' names and rules it checks: notices, group rules, server settings. */
@RunWith(RobolectricTestRunner.class)
public class ValuesTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theServersSettingsArriveAtLoginAndNoticesAreMarkedRead() throws Exception {
        app.loginForm();
        // Set before login, since the assert after login expects the app to have read it.
        StandInServer.start().data().enterprise("10001").allowAutoAddFriend = true;
        boolean search = SettingsIqs.get().of("alice").switches.get("akeyidsearch");
        // The switch is flipped from its present value, so the check holds whatever the server
        // started with.
        SettingsIqs.get().of("alice").switches.put("akeyidsearch", !search);
        app.login("alice01", "alice12345");
        app.until(() -> app.top() instanceof MainActivity);
        assertTrue(AppConfigManager.getInstance().isAllowAutoAddFriend());
        // a privacy option the server holds shows on the privacy screen (the app loads them at login)
        app.step("click main_menu");
        app.step("click menu_item_text Settings");
        android.widget.Checkable found = (android.widget.Checkable) app.step("click privacy_setting_txt").findViewById(R.id.search_asim_btn_me);
        // The checkbox is loaded after the screen opens, so the test waits for it to show the
        // flipped value.
        app.until(() -> found.isChecked() != search);
        assertEquals(!search, found.isChecked());
        app.step("back");
        app.step("back");
        app.secureMode();
        app.step("invite bob team alice");
        // The invite must show as exactly one unread notice.
        app.until(() -> unreadNotices() == 1);
        assertEquals(1, unreadNotices());
        // the notices the app received are kept; marking them read marks their conversation read
        app.step("longclick contact_name_txt Notifications");
        // Marking all read from the long-click on Notifications brings the count to 0.
        app.step("click all_msg_read_btn");
        app.until(() -> unreadNotices() == 0);
        assertEquals(0, unreadNotices());
    }

    private static int unreadNotices() {
        for (ak.im.module.Conversation c : ak.im.sdk.manager.MessageManager.getInstance().getRecentContactsWithLastMsg()) {
            // The first notification conversation found gives the count; -1 means there is none,
            // which differs from 0 unread.
            if ("session_type_notification".equals(c.getChatType())) return c.getUnreadCount();
        }
        return -1;
    }

    @Test
    public void aMutedMemberIsRefusedAndThenOnlyTheOwnerSpeaks() throws Exception {
        app.loginForm();
        // carol joins the group's ban-speak list before she logs in; the properties message is
        // rebuilt with toBuilder, as protobuf messages cannot be changed in place.
        StandInServer.start().data().group("team").properties = StandInServer.start().data().group("team").properties
                .toBuilder().addBanSpeakMembers("carol").build();
        app.login("carol01", "carol12345");
        app.until(() -> app.top() instanceof MainActivity && GroupManager.getInstance().isGroupExist("team"));
        app.secureMode();
        Activity chat = app.step("click contact_name_txt Team");
        app.step("type et_sendmessage Can I speak?");
        app.step("click btn_send");
        assertEquals("You are muted in this group", ShadowToast.getTextOfLatestToast());
        // A refused send keeps the typed text in the box.
        assertEquals("Can I speak?", text(chat, R.id.et_sendmessage));
        // The mute list is emptied but only-owner voice is turned on; the wait makes sure the app
        // has the change before the next send.
        StandInServer.start().setGroupProperties(Akeychat.MucRoomSetPropertiesRequest.newBuilder().setRoom("team@chat.im.example")
                .setEmptyBanSpeakMembers(true).setOnlyOwnerVoice(true).build());
        app.until(() -> GroupManager.getInstance().getGroupBySimpleName("team").isOnlyOwnerVoice());
        app.step("click btn_send");
        assertEquals("Only the owner speaks in this group", ShadowToast.getTextOfLatestToast());
        // Neither refused send reached the group history bob sees.
        assertFalse(StandInServer.start().groupHistory("team", "bob").contains("Can I speak?"));
    }
}
