/*
 * Drives the sign-up flow screen by screen through a StartCommand, then checks the screens and the
 * data the StandInServer holds. Each test begins with signUpOn, which opens the login form,
 * searches for a server id and selects it, so the screen it returns depends on that server's
 * sign-up settings. Actions go through app.step and waits through app.until, and both hand back an
 * Activity that the tests assert on. The one app per test is closed by close after every test,
 * including after the relaunch in the first test.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.sdk.manager.AppConfigManager;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.SignupApi;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * JUnit builds a new SignUpTest for each test method, so this field carries no app state from
     * one test to the next.
     */
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        // Runs after every test, whether it passed or failed, so a failed assertion still shuts
        // the app down.
        app.close();
    }

    /** From the login form: sign-up on the server with that id, up to the phone screen. */
    private Activity signUpOn(String serverId) throws Exception {
        app.loginForm();
        app.step("click tv_sign_up");
        app.step("type input " + serverId);
        app.step("click ensureSearch");
        // selectServerTV appears only after the search for the id has answered, so the click waits
        // until it is shown.
        app.until(() -> app.top().findViewById(R.id.selectServerTV).isShown());
        // The returned screen follows from the chosen server: InputPhoneActivity for 10001 and
        // 10002, and AKeyLauncherActivity for 10003, as the tests below show.
        return app.step("click selectServerTV");
    }

    private static String text(Activity activity, int id) {
        // The cast fails with ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Activity next(Class<?> screen) throws Exception {
        // Waiting on the class, not on a fixed delay, covers a screen change that only happens
        // once the click's work finishes.
        app.step("click nextStep");
        return app.until(() -> screen.isInstance(app.top()));
    }

    @Test
    public void signUpWithoutSmsThenLogIn() throws Exception {
        // With server 10001 the phone screen leads straight to the password screen, with no SMS
        // code step as on 10002.
        assertTrue(signUpOn("10001") instanceof InputPhoneActivity);
        app.step("type accountInput 13900000009");
        assertTrue(next(InputPasswordActivity.class) instanceof InputPasswordActivity);
        app.step("type passwordInput newpass123");
        assertTrue(next(InputProfilesActivity.class) instanceof InputProfilesActivity);
        app.step("type mNameEt Grace");
        app.step("type mEmailET grace@example.com");
        app.step("type mWeChatET grace_w");
        app.step("click btn_sign_up");
        // SignUpSuccessActivity must come first, and MainActivity then follows it with no further
        // step.
        assertTrue(app.until(() -> app.top() instanceof SignUpSuccessActivity) instanceof SignUpSuccessActivity);
        assertTrue(app.until(() -> app.top() instanceof MainActivity) instanceof MainActivity);
        // The user name the app saved after sign-up is the key to the server's user record, where
        // the typed name must appear as the nickname.
        String name = AppConfigManager.getInstance().getUsername();
        assertEquals("Grace", StandInServer.start().data().user(name).nickname);
        app.close();
        // Closing the app and clearing the saved password makes the relaunch log in with the typed
        // password, which checks the new credentials.
        ak.im.sdk.manager.AppConfigManager.getInstance().clearPwdInSharedPref();
        app.launch();
        app.step("click tv_login_switch");
        app.step("click llLogin");
        app.login("13900000009", "newpass123");
        assertTrue(app.until(() -> app.top() instanceof MainActivity) instanceof MainActivity);
        // The profile is opened by jid, the user name plus "@" plus StandInServer.DOMAIN; email
        // and WeChat fill in after the screen loads, hence the wait before the asserts.
        Activity profile = app.step("start app.im.ui.activity.UserInfoActivity aim_user=" + name + "@" + StandInServer.DOMAIN);
        app.until(() -> "grace@example.com".equals(text(profile, R.id.user_email_address)));
        assertEquals("grace@example.com", text(profile, R.id.user_email_address));
        assertEquals("grace_w", text(profile, R.id.user_wechat_txt));
    }

    @Test
    public void smsServerChecksTheCodeItSent() throws Exception {
        // Server 10002 puts InputSMSCodeActivity after the phone screen.
        signUpOn("10002");
        app.step("type accountInput 13900000011");
        Activity sms = next(InputSMSCodeActivity.class);
        // The wrong code is refused with the server's own text, "wrong code", shown in
        // tv_error_hint.
        app.step("type codeInput 99x");
        app.step("click nextStep");
        app.until(() -> !text(sms, R.id.tv_error_hint).isEmpty());
        assertEquals("wrong code", text(sms, R.id.tv_error_hint));
        // The first two resends succeed with the sms_code_sent toast, and the third is refused
        // with the server's limit message, which names the phone number.
        app.step("click tv_resend");
        app.step("click tv_resend");
        assertEquals(sms.getString(R.string.sms_code_sent), ShadowToast.getTextOfLatestToast());
        app.step("click tv_resend");
        app.until(() -> text(sms, R.id.tv_error_hint).startsWith("too many"));
        assertEquals("too many codes sent to 13900000011, please try later", text(sms, R.id.tv_error_hint));
        // SignupApi.lastSms gives the code the server last sent to this number, so a right code
        // still passes after the refused resend.
        app.step("type codeInput " + SignupApi.lastSms("13900000011"));
        assertTrue(next(InputPasswordActivity.class) instanceof InputPasswordActivity);
        app.step("back");
        // Back on the SMS screen with the server stopped, a resend fails with the network-error
        // toast instead of a server message.
        StandInServer.start().stop();
        app.step("click tv_resend");
        assertEquals(sms.getString(R.string.net_err_op_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mistakesInThePhoneThePasswordAndTheNickname() throws Exception {
        Activity phone = signUpOn("10001");
        ((TextView) phone.findViewById(R.id.accountInput)).setText("   ");
        // Text of only spaces leaves nextStep disabled.
        assertFalse(phone.findViewById(R.id.nextStep).isEnabled());
        // A seven-digit number is refused with illegal_phone_number under the error hint.
        app.step("type accountInput 1380000");
        app.step("click nextStep");
        assertEquals(phone.getString(R.string.illegal_phone_number), text(phone, R.id.tv_error_hint));
        app.step("type accountInput 13800000001");
        app.step("click nextStep");
        // 13800000001 already exists on the server; its toast arrives only after the reply, so the
        // test waits for a toast before comparing it.
        app.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(phone.getString(R.string.message_existed_username), ShadowToast.getTextOfLatestToast());
        app.step("type accountInput 13900000012");
        Activity password = next(InputPasswordActivity.class);
        // Each pair is an input and the name of the string resource expected in tv_error_hint:
        // only spaces, six characters, letters alone, and a space inside.
        String[][] refused = {{"   ", "passwd_not_null"}, {"abc123", "pwd_length_less"},
                {"abcdefgh", "pwd_must_include_number_and_letter"}, {"abc 12345", "pwd_contains_illegal_chars"}};
        for (String[] pair : refused) {
            ((TextView) password.findViewById(R.id.passwordInput)).setText(pair[0]);
            app.step("click nextStep");
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws, so a
            // renamed resource fails the test here.
            int id = password.getResources().getIdentifier(pair[1], "string", password.getPackageName());
            assertEquals(password.getString(id), text(password, R.id.tv_error_hint));
        }
        app.step("type passwordInput newpass123");
        Activity profiles = next(InputProfilesActivity.class);
        app.step("click btn_sign_up");
        // With no nickname typed, sign-up is refused by toast and the profile screen stays on top.
        assertEquals(profiles.getString(R.string.nickname_not_null), ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof InputProfilesActivity);
        // without the server the check fails, and the password screen stays (an error left
        // unhandled ends the app, as on the phone)
        app.step("back");
        // Back leaves the password screen on top; with the server stopped, its next check has to
        // fail.
        StandInServer.start().stop();
        // Anything reaching this thread's uncaught handler becomes an AssertionError and fails the
        // test; the finally restores the default handler so later tests are unaffected.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> { throw new AssertionError(e); });
        try {
            app.step("click nextStep");
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        // The failure must neither replace the password screen nor finish it.
        assertTrue(app.top() == password && !password.isFinishing());
    }

    @Test
    public void signUpClosedOnTheServer() throws Exception {
        Activity launcher = signUpOn("10003");
        // Server 10003 refuses sign-up and sends the flow back to the launcher with a toast saying
        // to log in directly.
        assertTrue(launcher instanceof AKeyLauncherActivity);
        assertEquals(launcher.getString(R.string.signup_is_forbidden_login_derectly), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherCountryHasNoLengthRuleAndTheKeyboardGoesOn() throws Exception {
        Activity phone = signUpOn("10001");
        app.step("click tv_country_code");
        // Choosing the United Kingdom sets the shown prefix to +44.
        app.step("click country_item United Kingdom +44");
        assertEquals("+44", text(phone, R.id.tv_country_code));
        app.step("type accountInput 7700900123");
        // The keyboard's next action moves on just as nextStep does, and the ten-digit number is
        // accepted for +44.
        app.step("ime accountInput next");
        assertTrue(app.until(() -> app.top() instanceof InputPasswordActivity) instanceof InputPasswordActivity);
        // The stored phone is the prefix with 00 in place of +, then the number: +44 and
        // 7700900123 give 00447700900123.
        assertEquals("00447700900123", AppConfigManager.getInstance().getReqSignUpResult().getPhone());
    }
}
