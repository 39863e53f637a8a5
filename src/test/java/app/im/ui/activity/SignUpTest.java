package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /** From the login form: sign-up on the server with that id, up to the phone screen. */
    private Activity signUpOn(String serverId) throws Exception {
        app.loginForm();
        app.step("click tv_sign_up");
        app.step("type input " + serverId);
        app.step("click ensureSearch");
        app.until(() -> app.top().findViewById(R.id.selectServerTV).isShown());
        return app.step("click selectServerTV");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Activity next(Class<?> screen) throws Exception {
        app.step("click nextStep");
        return app.until(() -> screen.isInstance(app.top()));
    }

    @Test
    public void signUpWithoutSmsThenLogIn() throws Exception {
        assertTrue(signUpOn("10001") instanceof InputPhoneActivity);
        app.step("type accountInput 13900000009");
        assertTrue(next(InputPasswordActivity.class) instanceof InputPasswordActivity);
        app.step("type passwordInput newpass123");
        assertTrue(next(InputProfilesActivity.class) instanceof InputProfilesActivity);
        app.step("type mNameEt Dave");
        app.step("click btn_sign_up");
        assertTrue(app.until(() -> app.top() instanceof SignUpSuccessActivity) instanceof SignUpSuccessActivity);
        assertTrue(app.until(() -> app.top() instanceof MainActivity) instanceof MainActivity);
        String name = AppConfigManager.getInstance().getUsername();
        assertEquals("Dave", standin.server.StandInServer.start().data().user(name).nickname);
        app.close();
        ak.im.sdk.manager.AppConfigManager.getInstance().clearPwdInSharedPref();
        app.launch();
        app.step("click tv_login_switch");
        app.step("click llLogin");
        app.login("13900000009", "newpass123");
        assertTrue(app.until(() -> app.top() instanceof MainActivity) instanceof MainActivity);
    }
}
