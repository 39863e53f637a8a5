package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.PrivacyManager;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.SettingsIqs;
import standin.server.StandInServer;

/** Values the app reads under their callers' names and rules it checks: pages, notices, group rules, server settings. */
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

    /** The page the screen on top shows once it is a web view. */
    private String page() throws Exception {
        Activity web = app.until(() -> app.top() instanceof WebViewActivity);
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void pagesOpenNoticesAreMarkedReadAndTheServersSettingsArrive() throws Exception {
        app.loginForm();
        StandInServer.start().data().enterprise("10001").allowAutoAddFriend = true;
        app.login("alice01", "alice12345");
        app.until(() -> app.top() instanceof MainActivity);
        assertTrue(AppConfigManager.getInstance().isAllowAutoAddFriend());
        // a privacy option changed on the server reaches the open privacy screen when the app reads it again
        Activity privacy = app.step("start app.ui.activity.settings.PrivacySettingActivity");
        boolean search = SettingsIqs.get().of("alice").switches.get("akeyidsearch");
        SettingsIqs.get().of("alice").switches.put("akeyidsearch", !search);
        PrivacyManager.getInstance().loadFromServer();
        app.until(() -> ((android.widget.Checkable) privacy.findViewById(R.id.search_asim_btn_me)).isChecked() != search);
        assertEquals(!search, ((android.widget.Checkable) privacy.findViewById(R.id.search_asim_btn_me)).isChecked());
        app.step("back");
        app.secureMode();
        app.step("article bob alice Weekly digest");
        app.step("message bob alice Agenda at http://127.0.0.1:18080/org/departments");
        app.step("click contact_name_txt Bob");
        app.step("click tv_msg_content Weekly digest");
        assertTrue(page().matches("http://127\\.0\\.0\\.1:18080/file/\\S+"));
        assertEquals("Weekly digest", text(app.top(), R.id.tv_title));
        app.step("back");
        app.step("scroll message_list");
        app.step("click tv_msg_content Agenda at http://127.0.0.1:18080/org/departments");
        assertEquals("http://127.0.0.1:18080/org/departments", page());
        assertEquals("Bob", text(app.top(), R.id.tv_title));
        app.step("back");
        app.step("back");
        app.step("invite bob team alice");
        app.until(() -> unreadNotices() == 1);
        assertEquals(1, unreadNotices());
        // the notices the app received are kept; marking them read marks their conversation read (the first
        // commit's caller, the deprecated notice-service row, is hidden)
        ak.im.sdk.manager.FriendNoticeManager.getInstance().setAllReadWithRX().blockingFirst();
        app.until(() -> unreadNotices() == 0);
        assertEquals(0, unreadNotices());
    }

    private static int unreadNotices() {
        for (ak.im.module.Conversation c : ak.im.sdk.manager.MessageManager.getInstance().getRecentContactsWithLastMsg()) {
            if ("session_type_notification".equals(c.getChatType())) return c.getUnreadCount();
        }
        return -1;
    }

    @Test
    public void aMutedMemberIsRefusedAndThenOnlyTheOwnerSpeaks() throws Exception {
        app.loginForm();
        StandInServer.start().data().group("team").properties = StandInServer.start().data().group("team").properties
                .toBuilder().addBanSpeakMembers("carol").build();
        app.login("carol01", "carol12345");
        app.until(() -> app.top() instanceof MainActivity && GroupManager.getInstance().isGroupExist("team"));
        app.secureMode();
        Activity chat = app.step("click contact_name_txt Team");
        app.step("type et_sendmessage Can I speak?");
        app.step("click btn_send");
        assertEquals("You are muted in this group", ShadowToast.getTextOfLatestToast());
        assertEquals("Can I speak?", text(chat, R.id.et_sendmessage));
        StandInServer.start().setGroupProperties(Akeychat.MucRoomSetPropertiesRequest.newBuilder().setRoom("team@chat.im.example")
                .setEmptyBanSpeakMembers(true).setOnlyOwnerVoice(true).build());
        app.until(() -> GroupManager.getInstance().getGroupBySimpleName("team").isOnlyOwnerVoice());
        app.step("click btn_send");
        assertEquals("Only the owner speaks in this group", ShadowToast.getTextOfLatestToast());
        assertFalse(StandInServer.start().groupHistory("team", "bob").contains("Can I speak?"));
    }
}
