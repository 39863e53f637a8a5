/*
 * Covers the security settings screens that need the password checked first, plus the password
 * screens. The covered actions are changing the phone number, resetting the PIN, and opening and
 * closing the password screens. loginByPhone() switches the launcher to phone login and waits for
 * either the main screen or a toast. checkPassword() types into the screen on top and returns its
 * error hint, which is empty once the flow moves on. The phone change test also restarts the app
 * to check that only the new number still logs in.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.activity.settings.SecuritySettingActivity;
import standin.server.SignupApi;

@RunWith(RobolectricTestRunner.class)
public class SecurityScreensTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in by phone; the screen on top then, or the launcher with a toast. */
    private Activity loginByPhone(String phone, String password) throws Exception {
        // Earlier toasts are cleared, so the wait below ends only on this attempt's outcome.
        ShadowToast.reset();
        app.step("click tv_login_switch");
        app.step("click llLogin");
        app.login(phone, password);
        return app.until(() -> app.top() instanceof MainActivity || ShadowToast.getTextOfLatestToast() != null);
    }

    /** Logged in as alice, on the security settings. */
    private Activity securitySettings() throws Exception {
        app.loginForm();
        assertTrue(loginByPhone("13800000001", "alice12345") instanceof MainActivity);
        return app.step("start app.ui.activity.settings.SecuritySettingActivity");
    }

    /** Types the password on the screen on top and sends it; the error hint when it stays. */
    private String checkPassword(String password) throws Exception {
        Activity screen = app.top();
        app.step("type passwordInput " + password);
        app.step("click nextStep");
        // Ends either when the screen is left, so the password was accepted, or when the same
        // screen shows an error. An accepted password therefore returns the empty hint.
        app.until(() -> app.top() != screen || !text(screen, R.id.tv_error_hint).isEmpty());
        return text(screen, R.id.tv_error_hint);
    }

    @Test
    public void changePhoneAfterThePasswordCheck() throws Exception {
        app.loginForm();
        assertTrue(loginByPhone("13800000001", "alice12345") instanceof MainActivity);
        Activity profile = app.step("start app.im.ui.activity.UserInfoActivity aim_user=alice@im.example");
        // The user-info screen stays open and is read again after the change, to see that it
        // updates.
        assertEquals("13800000001", text(profile, R.id.user_cellphone_txt));
        app.step("start app.ui.activity.settings.SecuritySettingActivity");
        app.step("click tv_change_phone");
        assertEquals("wrong password", checkPassword("alice99999"));
        checkPassword("alice12345");
        Activity change = app.until(() -> app.top() instanceof ChangePhoneActivity);
        app.step("type phoneInput 13900000010");
        app.step("click btn_get_code");
        // The button's text becomes a countdown such as "57s" once a code is requested.
        app.until(() -> text(change, R.id.btn_get_code).matches("\\d+s"));
        assertFalse(change.findViewById(R.id.btn_get_code).isEnabled());
        int left = Integer.parseInt(text(change, R.id.btn_get_code).replace("s", ""));
        // The countdown must start at 60 or below and must not have run for ten seconds yet.
        assertTrue(left <= 60 && left > 50);
        app.step("type codeInput " + SignupApi.lastSms("13900000010"));
        // The IME "done" action on the code field submits it, with no button press.
        app.step("ime codeInput done");
        assertTrue(app.until(() -> app.top() instanceof SecuritySettingActivity) instanceof SecuritySettingActivity);
        assertEquals(change.getString(R.string.phone_change_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13900000010", text(profile, R.id.user_cellphone_txt));
        app.close();
        // The saved password is cleared while the app is closed, so the relaunch gives the
        // launcher that the failing login below must stay on.
        AppConfigManager.getInstance().clearPwdInSharedPref();
        Activity launcher = app.launch();
        assertTrue(loginByPhone("13800000001", "alice12345") == launcher);
        assertEquals("account 13800000001 does not exist", ShadowToast.getTextOfLatestToast());
        assertTrue(loginByPhone("13900000010", "alice12345") instanceof MainActivity);
    }

    @Test
    public void resetPinAfterThePasswordCheck() throws Exception {
        Activity settings = securitySettings();
        // A passcode is set first, so the reset has one to clear.
        AKeyManager.getInstance().getWorkingAKey().setPasscode("1234");
        app.step("click tv_reset_pin");
        assertEquals("wrong password", checkPassword("alice99999"));
        checkPassword("alice12345");
        assertTrue(app.until(() -> app.top() == settings) == settings);
        assertEquals(settings.getString(R.string.pin_reset_success), ShadowToast.getTextOfLatestToast());
        assertFalse(AKeyManager.getInstance().getWorkingAKey().hasPasscode());
    }

    @Test
    public void passwordScreensOpenAndClose() throws Exception {
        Activity settings = securitySettings();
        assertTrue(app.step("click tv_modify_password") instanceof ModifyPasswordActivity);
        // The title's back control must return to the same settings instance, not a new one.
        assertTrue(app.step("click tv_title_back") == settings);
        assertTrue(app.step("click tv_pwd_valid_date") instanceof PwdValidDateActivity);
        assertTrue(app.step("click tv_title_back") == settings);
    }
}
