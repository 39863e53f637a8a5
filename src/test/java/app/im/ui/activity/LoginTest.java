/*
 * Covers choosing a server by id, by link data and by scanning its QR code, then logging in by
 * account id and by phone, the refusal messages, and a server without XMPP. The login helper
 * clears the toasts and waits for either the main screen or a toast, so one helper serves success
 * and refusal; callers tell them apart with instanceof. The qrcode property feeds the scanner its
 * result and is cleared after each test.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
        System.clearProperty("qrcode");
    }

    /** Logs in and waits for the main screen, or for a toast when the login is refused. */
    private Activity login(String account, String password) throws Exception {
        ShadowToast.reset();
        app.login(account, password);
        // until returns the top activity once the condition holds, so the caller gets MainActivity
        // on success and the launcher on refusal.
        return app.until(() -> app.top() instanceof MainActivity || ShadowToast.getTextOfLatestToast() != null);
    }

    private static String hint(Activity activity) {
        return text(activity, R.id.hintTV);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The colour in the middle of the server's logo as shown, 0 while none is loaded. */
    private static int logo(Activity choose) {
        android.graphics.drawable.Drawable d = choose.<android.widget.ImageView>findViewById(R.id.serverLogo).getDrawable();
        // 0 means no bitmap has loaded yet, so the wait on the logo keeps polling.
        if (!(d instanceof android.graphics.drawable.BitmapDrawable)) return 0;
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
        // The pixel in the middle of the bitmap is taken as the logo's colour.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void chooseServerByItsId() throws Exception {
        app.launch();
        app.step("start app.im.ui.activity.ChooseEnterpriseActivity");
        app.step("type input 99999");
        app.step("click ensureSearch");
        // The hint fills asynchronously after the search, so the test waits for any text before
        // comparing it.
        Activity choose = app.until(() -> !hint(app.top()).isEmpty());
        assertEquals("no server with id 99999", hint(choose));
        app.step("type input 10001");
        app.step("click ensureSearch");
        app.until(() -> !text(app.top(), R.id.serverNameTV).isEmpty());
        assertEquals("Demo Server", text(choose, R.id.serverNameTV));
        // the server's logo, served by the stand-in in the seed's colour
        Activity found = choose;
        app.until(() -> logo(found) == 0xFF2E7DD2);
        assertEquals(0xFF2E7DD2, logo(choose));
        app.step("click selectServerTV");
        assertEquals("10001", AppConfigManager.getInstance().getmEnterpriseCfg().getCurrentEnterpriseInfo().id);
        assertTrue(choose.isFinishing());
        // The ak-data extra opens the choice with server 10001 already looked up.
        app.step("start app.im.ui.activity.ChooseEnterpriseActivity ak-data=10001");
        choose = app.until(() -> !text(app.top(), R.id.serverNameTV).isEmpty());
        assertEquals("Demo Server", text(choose, R.id.serverNameTV));
        // a server's QR code, scanned on the server choice, chooses that server, and the choice closes
        app.step("click reselectServer");
        app.step("grant CAMERA");
        // The scanner returns this JSON, whose info field names server 10002, the one chosen
        // afterwards.
        System.setProperty("qrcode", "{\"type\":\"server\",\"name\":\"http://127.0.0.1:18080/?token=10002\",\"info\":\"10002\"}");
        Activity again = choose;
        app.step("click scanServer");
        app.until(again::isFinishing);
        assertEquals("10002", AppConfigManager.getInstance().getmEnterpriseCfg().getCurrentEnterpriseInfo().id);
    }

    @Test
    public void logInByAccountIdThenTheNextStartLogsInByItself() throws Exception {
        app.loginForm();
        app.step("click tv_check_version");
        assertEquals("Version 1.0", text(app.top(), R.id.version_text));
        app.step("back");
        assertTrue(login("alice01", "alice12345") instanceof MainActivity);
        assertEquals("alice", AppConfigManager.getInstance().getUsername());
        // null means no activity is left on top.
        assertNull(app.step("back")); // no screen left: the phone shows its home; the icon opens the main screen again
        assertTrue(app.step("start app.im.ui.activity.AKeyLauncherActivity") instanceof MainActivity);
        // After the restart, the saved login must reach the main screen without typing anything.
        app.step("restart");
        assertTrue(app.until(() -> app.top() instanceof MainActivity) instanceof MainActivity);
    }

    @Test
    public void logInByPhoneAfterSwitchingTheCategory() throws Exception {
        app.loginForm();
        app.step("click tv_login_switch");
        app.step("click llLogin");
        Activity launcher = app.top();
        assertEquals(launcher.getString(R.string.login_phone_hint),
                ((TextView) launcher.findViewById(R.id.accountInput)).getHint().toString());
        assertTrue(login("13800000002", "bob12345") instanceof MainActivity);
        assertEquals("bob", AppConfigManager.getInstance().getUsername());
    }

    @Test
    public void refusedLoginsGiveTheirMessages() throws Exception {
        Activity launcher = app.loginForm();
        login("", "alice12345");
        assertEquals(launcher.getString(R.string.can_not_be_empty), ShadowToast.getTextOfLatestToast());
        login("alice01", "");
        assertEquals(launcher.getString(R.string.passwd_not_null), ShadowToast.getTextOfLatestToast());
        login("nobody", "whatever1");
        assertEquals("account nobody does not exist", ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the launcher on top and clears the password field.
        assertTrue(login("alice01", "wrong12345") instanceof AKeyLauncherActivity);
        assertEquals("wrong password for alice01", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(launcher, R.id.passwordInput));
    }

    @Test
    public void serverDownGivesTheNetworkMessage() throws Exception {
        Activity launcher = app.loginForm();
        // Only XMPP is stopped. The finally block starts it again even when an assertion fails, so
        // later tests find it running.
        StandInServer.start().stopXmpp();
        try {
            assertTrue(login("alice01", "alice12345") instanceof AKeyLauncherActivity);
            assertEquals(launcher.getString(R.string.bad_network_environment), ShadowToast.getTextOfLatestToast());
        } finally {
            StandInServer.start().startXmpp();
        }
    }
}
