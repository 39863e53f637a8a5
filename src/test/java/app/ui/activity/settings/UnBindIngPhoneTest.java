package app.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.sdk.manager.ContactManager;

import android.app.Activity;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.SettingsIqs;

@RunWith(RobolectricTestRunner.class)
public class UnBindIngPhoneTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /** alice asked, on the security settings, to unbind her security phone: the code was texted. */
    private Activity unbinding() throws Exception {
        app.loginAs("alice01", "alice12345");
        app.step("start app.ui.activity.settings.SecuritySettingActivity");
        return app.step("click unbind_phone_txt");
    }

    @Test
    public void theCodeIsSentWithA30SecondLockoutAndAWrongCodeGetsTheServersMessage() throws Exception {
        Activity unbinding = unbinding();
        assertTrue(unbinding instanceof UnBindIngPhoneActivity);
        List<SettingsIqs.Sms> sms = SettingsIqs.get().sms();
        assertEquals(1, sms.size());
        assertEquals("13800000001", sms.get(0).phone);
        Button resend = unbinding.findViewById(R.id.resent_smsCode_btn);
        assertFalse(resend.isClickable());
        assertTrue(resend.getText().toString().endsWith(unbinding.getString(R.string.x_seconds_send_again)));
        // Picks a code certain to differ from the one sent: 111111 when the sent code is 000000,
        // otherwise 000000.
        String wrong = sms.get(0).code.equals("000000") ? "111111" : "000000";
        app.step("type unbinding_phone_input_txt " + wrong);
        app.step("click unbind_btn");
        app.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The code is wrong", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", SettingsIqs.get().of("alice").securityPhone);
        // Takes at most eight wait steps for the lockout to end and stops early once the button is
        // clickable; the assertion after the loop fails if eight steps were not enough.
        for (int i = 0; i < 8 && !resend.isClickable(); i++) {
            app.step("shot wait");
        }
        assertTrue(resend.isClickable());
        assertEquals(unbinding.getString(R.string.resend_btn), resend.getText().toString());
    }

    @Test
    public void theRightCodeUnbindsThePhone() throws Exception {
        Activity unbinding = unbinding();
        // Types the code from the only SMS the server recorded.
        app.step("type unbinding_phone_input_txt " + SettingsIqs.get().sms().get(0).code);
        app.step("click unbind_btn");
        // Success is seen as the screen going away: it is either finishing or already destroyed.
        app.until(() -> unbinding.isFinishing() || unbinding.isDestroyed());
        assertEquals(unbinding.getString(R.string.set_unbind_security_phone_success), ShadowToast.getTextOfLatestToast());
        // An unbound phone is the empty string, both on the server and in ContactManager's own
        // user record.
        assertEquals("", SettingsIqs.get().of("alice").securityPhone);
        assertEquals("", ContactManager.getInstance().getUserMe().getSecurityPhone());
    }
}
