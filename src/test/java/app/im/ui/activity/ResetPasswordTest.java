/*
 * Resets a password through the phone, SMS code and new-password screens, starting from the login
 * form's "forgot password" link. An unknown phone must show an error hint. The SMS code comes from
 * the signup API's record of the last SMS sent to that phone. After the reset the flow returns to
 * the same launcher activity. The test then logs in by phone twice: the old password must fail and
 * the new one must succeed.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.SignupApi;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clears earlier toasts first, so only a toast from this attempt can end the wait. Returns
     * MainActivity on success; on failure it returns whatever is on top when the toast appears,
     * which is the launcher.
     */
    private Activity login(String phone, String password) throws Exception {
        ShadowToast.reset();
        app.login(phone, password);
        return app.until(() -> app.top() instanceof MainActivity || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void resetByTheCodeFromTheSmsThenOnlyTheNewPasswordLogsIn() throws Exception {
        Activity launcher = app.loginForm();
        Activity phone = app.step("click tv_forget_password");
        assertEquals(phone.getString(R.string.reset_password), text(phone, R.id.tv_title));
        app.step("type accountInput 13899999999");
        app.step("click nextStep");
        // Waits until the hint is filled in; before that it is empty.
        app.until(() -> !text(phone, R.id.tv_error_hint).isEmpty());
        assertEquals("no account with the phone 13899999999", text(phone, R.id.tv_error_hint));
        app.step("type accountInput 13800000002");
        app.step("click nextStep");
        app.until(() -> app.top() instanceof InputSMSCodeActivity);
        // Types the code the server last sent by SMS to this phone.
        app.step("type codeInput " + SignupApi.lastSms("13800000002"));
        app.step("click nextStep");
        app.until(() -> app.top() instanceof InputPasswordActivity);
        app.step("type passwordInput bobnew123");
        app.step("click nextStep");
        // The flow must close all its screens and return to the very launcher instance it started
        // from.
        assertTrue(app.until(() -> app.top() == launcher) == launcher);
        assertEquals(launcher.getString(R.string.password_reset_success), ShadowToast.getTextOfLatestToast());
        // Switches the launcher to phone login before the two login attempts.
        app.step("click tv_login_switch");
        app.step("click llLogin");
        assertTrue(login("13800000002", "bob12345") == launcher);
        assertEquals("wrong password for 13800000002", ShadowToast.getTextOfLatestToast());
        assertTrue(login("13800000002", "bobnew123") instanceof MainActivity);
    }
}
