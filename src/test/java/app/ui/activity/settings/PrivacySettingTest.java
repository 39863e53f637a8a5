package app.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.StartCommand;
import ak.im.sdk.manager.AppConfigManager;
import ak.view.AKSwitchBtn;
import app.im.ui.activity.MainActivity;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Function;

import standin.server.SettingsIqs;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    private Activity privacy(String account, String password) throws Exception {
        app.loginAs(account, password);
        return app.step("start app.ui.activity.settings.PrivacySettingActivity");
    }

    private static boolean checked(Activity activity, String id) {
        // The id is looked up by name with getIdentifier, so callers pass the same strings that
        // the click steps use.
        return activity.<AKSwitchBtn>findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).isChecked();
    }

    @Test
    public void eachSwitchChangesOnTheServerAndSurvivesARestart() throws Exception {
        String[] ids = {"common_msg_recepits_toggle_btn", "read_burn_msg_recepits_toggle_btn", "show_recepits_toggle_btn",
                "show_phone_switch_btn", "search_asim_btn_me", "search_phone_btn_me", "signalchat_screenshot_toggle_btn"};
        // Builds the server's values in the same order as ids, so index i pairs a switch with its
        // server field; for example, index 3 pairs show_phone_switch_btn with showPhoneNumber and
        // index 6 pairs signalchat_screenshot_toggle_btn with screenShotPunish.
        Function<SettingsIqs.Settings, boolean[]> onServer = s -> new boolean[]{s.switches.get("sendRecvReadReceipts"),
                s.switches.get("sendDestroyReceipts"), s.switches.get("showReceiptsLabel"), s.showPhoneNumber,
                s.switches.get("akeyidsearch"), s.switches.get("phonesearch"), s.screenShotPunish};
        Activity privacy = privacy("alice01", "alice12345");
        // The snapshot is taken once, before any click, and every later check compares against it,
        // so each switch is expected to end up as the opposite of its starting value.
        boolean[] before = onServer.apply(SettingsIqs.get().of("alice"));
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], before[i], checked(privacy, ids[i]));
            app.step("click " + ids[i]);
            int k = i;
            // k copies i because a lambda can only capture effectively final locals; the wait ends
            // once the server value for this one switch differs from the snapshot.
            app.until(() -> onServer.apply(SettingsIqs.get().of("alice"))[k] != before[k]);
            assertEquals(ids[i], !before[i], onServer.apply(SettingsIqs.get().of("alice"))[i]);
        }
        app.step("restart");
        app.until(() -> app.top() instanceof MainActivity);
        // The screen is opened fresh after the restart and must still show the inverted values, so
        // the changes have to survive the restart rather than live only in the first activity.
        Activity again = app.step("start app.ui.activity.settings.PrivacySettingActivity");
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], !before[i], checked(again, ids[i]));
        }
    }

    @Test
    public void aRefusedChangeRollsTheSwitchBackWithTheServersReason() throws Exception {
        app.loginForm();
        standin.server.StandInServer.start().data().privacyPolicy.searchByPhoneSystem = false; // no one is found by phone
        app.login("bob01", "bob12345");
        app.until(() -> app.top() instanceof MainActivity);
        Activity privacy = app.step("start app.ui.activity.settings.PrivacySettingActivity");
        // With phone search blocked by policy, this switch must be both off and disabled.
        assertTrue(!checked(privacy, "search_phone_btn_me") && !privacy.findViewById(ak.im.R.id.search_phone_btn_me).isEnabled());
        assertTrue(checked(privacy, "common_msg_recepits_toggle_btn"));
        app.step("click common_msg_recepits_toggle_btn");
        // The wait is for any toast at all; the next line then demands the server's exact reason.
        app.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Read receipts are required by your administrator", ShadowToast.getTextOfLatestToast());
        // After the refusal the switch must be back on, and the server and AppConfigManager must
        // both still hold the old value.
        assertTrue(checked(privacy, "common_msg_recepits_toggle_btn"));
        assertTrue(SettingsIqs.get().of("bob").switches.get("sendRecvReadReceipts"));
        assertTrue(AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch());
    }
}
