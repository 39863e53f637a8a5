package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.sdk.manager.AKeyManager;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.KeysIqs;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KeysTest {
    private final StartCommand app = new StartCommand();
    private String sn;

    @After
    public void close() {
        app.close();
        System.clearProperty("abkey");
        System.clearProperty("ca.revoke");
    }

    /** Alice logged in, her software key bound to her on the server (as at sign-up), passcode 1234. */
    private void aliceWithHerKey() throws Exception {
        app.loginForm();
        sn = AKeyManager.getInstance().bindingAkeyWhenSignUp()[1];
        StandInServer.start().data().user("alice").keySn = sn;
        AKeyManager.getInstance().getAKey("askey_dafault_path").setPasscode("1234");
        app.login("alice01", "alice12345");
        app.until(() -> app.top() instanceof MainActivity);
    }

    /** Presses these digits on the passcode keypad on top and confirms. */
    private void passcode(String digits) throws Exception {
        Activity pad = app.top();
        for (char c : digits.toCharArray()) {
            for (int i = 0; i < 10; i++) {
                TextView key = pad.findViewById(pad.getResources().getIdentifier("num" + i, "id", pad.getPackageName()));
                if (key.getText().toString().equals(String.valueOf(c))) {
                    app.step("click num" + i);
                    break;
                }
            }
        }
        app.step("click confirm");
    }

    private String toastAfter(String step) throws Exception {
        ShadowToast.reset();
        app.step(step);
        app.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theBoundKeyIsUnboundWithItsPasscode() throws Exception {
        aliceWithHerKey();
        assertTrue(AKeyManager.getInstance().active("1234"));
        Activity list = app.step("start app.ui.activity.settings.AKeyListActivity");
        assertEquals("SN: " + sn, ((TextView) list.findViewById(R.id.device_sn_txt)).getText().toString());
        app.step("click device_name_txt Software key");
        ShadowToast.reset();
        passcode("9999");
        app.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(list.getString(R.string.unbinding_passcode_fail), ShadowToast.getTextOfLatestToast());
        app.step("click device_name_txt Software key");
        ShadowToast.reset();
        passcode("1234");
        app.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(list.getString(R.string.akey_unbind_succ), ShadowToast.getTextOfLatestToast());
        assertFalse(AKeyManager.isSecurity());
        assertEquals("", KeysIqs.get().boundKey("alice"));
        assertEquals(list.getString(R.string.asck_unbind), ((TextView) list.findViewById(R.id.device_sn_txt)).getText().toString());
    }

    @Test
    public void theServerRefusesAnotherKey() throws Exception {
        aliceWithHerKey();
        StandInServer.start().data().user("alice").bindingId = "akey.sw_0000";
        Activity list = app.step("start app.ui.activity.settings.AKeyListActivity");
        app.step("click device_name_txt Software key");
        ShadowToast.reset();
        passcode("1234");
        app.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(list.getString(R.string.akey_binding_on_binded_akey_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("akey.sw_" + sn, ak.im.sdk.manager.ContactManager.getInstance().getUserMe().getBindingID());
    }

    @Test
    public void theBindingIsResetAndTheScreenCloses() throws Exception {
        aliceWithHerKey();
        Activity reset = app.step("start app.ui.activity.settings.ResetAKeyAndPasswordActivity");
        assertEquals(reset.getString(R.string.reset_akey_password_succ), toastAfter("click tv_reset_akey_password"));
        assertFalse(AKeyManager.getInstance().getWorkingAKey().hasPasscode());
        reset = app.step("start app.ui.activity.settings.ResetAKeyAndPasswordActivity");
        app.step("server down");
        assertEquals(reset.getString(R.string.reset_akey_failure), toastAfter("click tv_reset_akey"));
        app.step("server up");
        app.until(() -> ak.im.sdk.manager.ConnectionManager.getInstance().isEffective());
        assertEquals(reset.getString(R.string.reset_akey_succ), toastAfter("click tv_reset_akey"));
        assertTrue(reset.isFinishing());
        assertEquals("", KeysIqs.get().boundKey("alice"));
    }

    private String certs(Activity screen) {
        android.view.ViewGroup list = screen.findViewById(R.id.cert_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) rows.append(((TextView) list.getChildAt(i)).getText()).append(';');
        return rows.toString();
    }

    @Test
    public void aCertificateIsInstalledWithItsCodeAndRevoked() throws Exception {
        aliceWithHerKey();
        Activity certs = app.step("start app.im.ui.activity.CertManageActivity");
        assertEquals("Example CA", ((TextView) certs.findViewById(R.id.tv_ca_name)).getText().toString());
        app.step("type et_ca_code 111111");
        assertEquals("invalid authorization code 111111", toastAfter("ime et_ca_code done"));
        app.step("type et_ca_code 202601");
        app.step("ime et_ca_code done");
        assertEquals("CN=202601, O=Example CA;", certs(certs));
        app.step("click cert_row CN=202601, O=Example CA");
        app.step("click dialog_positive");
        assertEquals("", certs(certs));
    }

    @Test
    public void aRefusedRevocationIsToldAndTheCertificateStays() throws Exception {
        aliceWithHerKey();
        Activity certs = app.step("start app.im.ui.activity.CertManageActivity");
        app.step("type et_ca_code 202601");
        app.step("ime et_ca_code done");
        System.setProperty("ca.revoke", "refuse");
        app.step("click cert_row CN=202601, O=Example CA");
        assertEquals("the CA refused to revoke CERT-202601", toastAfter("click dialog_positive"));
        assertEquals("CN=202601, O=Example CA;", certs(certs));
    }
}
