package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import app.ui.activity.settings.SettingsActivity;
import app.ui.activity.settings.SystemSettingActivity;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's menu: each entry opens its screen; Scan and New application go on with their results. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        System.clearProperty("qrcode");
        app.close();
        System.clearProperty("qrcode");
    }

    private Activity menu(String entry) throws Exception {
        app.step("click main_menu");
        return app.step("click menu_item_text " + entry);
    }

    @Test
    public void afterLoginTheBackgroundAskOpensSystemSettingsAndTheMenuOpensEachScreen() throws Exception {
        app.loginAs("alice01", "alice12345");
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals("Run in the background", title.getText().toString());
        assertTrue(app.step("click dialog_positive") instanceof SystemSettingActivity);
        app.step("back");
        String[] entries = {"Settings", "My profile", "Invite code", "Add friends", "Search", "Organization",
                "Public groups", "Cloud drive", "Red packets", "CA certificates"};
        Class<?>[] screens = {SettingsActivity.class, ProfileActivity.class, InviteCodeActivity.class, AddUserActivity.class,
                SearchActivity.class, OrgSelectActivity.class, PublicGroupListActivity.class, MiyunClassifyActivity.class,
                FortuneDetailActivity.class, CertManageActivity.class};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(screens[i], menu(entries[i]).getClass());
            assertTrue(app.step("back") instanceof MainActivity);
        }
    }

    @Test
    public void aScannedCodeOpensTheContactsOrTheGroupsChat() throws Exception {
        app.loginAs("alice01", "alice12345");
        app.step("grant CAMERA");
        System.setProperty("qrcode", "{\"type\":\"userinfo\",\"name\":\"bob\",\"info\":\"bob01\"}");
        menu("Scan");
        Activity chat = app.until(() -> app.top() instanceof ChatActivity);
        assertTrue(chat instanceof ChatActivity);
        assertEquals("bob@im.example", chat.getIntent().getStringExtra("aim_user"));
        app.step("back");
        System.setProperty("qrcode", "{\"type\":\"groupinfo\",\"name\":\"team\",\"info\":\"\"}");
        menu("Scan");
        Activity group = app.until(() -> app.top() instanceof GroupChatActivity);
        assertEquals("team@chat.im.example", group.getIntent().getStringExtra("aim_group"));
    }

    @Test
    public void aNewApplicationGoesOnToTheChosenWorkflowsForm() throws Exception {
        app.loginAs("bob01", "bob12345");
        assertTrue(menu("New application") instanceof WorkflowSelectActivity);
        Activity form = app.step("click item_text Leave request");
        assertTrue(form instanceof WorkflowApplyActivity);
        assertEquals("leave", form.getIntent().getStringExtra("purpose"));
    }
}
