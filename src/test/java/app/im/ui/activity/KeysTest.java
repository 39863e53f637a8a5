/*
 * Exercises the key flows after login: a software key bound at sign-up and unbound with its
 * passcode, a binding the server refuses, resetting the binding and passcode, installing and
 * revoking a certificate, a Bluetooth key, and the SIM card status. Simulated devices and the CA
 * are steered by system properties set inside the tests (abkey, ca.revoke, flavor, safetycard).
 * Server-side data is edited through StandInServer and KeysIqs to provoke refusals. Results are
 * read from toasts, view texts and the server's record of the bound key. Properties and
 * AKeyManager's working key live for the whole process, so close() clears them after every test.
 */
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
    /**
     * Set by aliceWithHerKey and compared later with what the key list and the server report.
     */
    private String sn;

    @After
    public void close() {
        app.close();
        // The working key belongs to the AKeyManager singleton, which outlives the test instance,
        // so it is reset here.
        AKeyManager.getInstance().setWorkingAKey(null);
        System.clearProperty("abkey");
        System.clearProperty("ca.revoke");
        System.clearProperty("flavor");
        System.clearProperty("safetycard");
    }

    /** Alice logged in, her software key bound to her on the server (as at sign-up), passcode 1234. */
    private void aliceWithHerKey() throws Exception {
        app.loginForm();
        // Element 1 of the returned array is the serial number. It is stored as the server's keySn
        // and shown after "SN: " in the key list.
        sn = AKeyManager.getInstance().bindingAkeyWhenSignUp()[1];
        // Writing the serial into the server's record before login makes the server see alice as
        // bound to this very key.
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
                // Buttons are looked up by the names num0 to num9 at run time. The label, not the
                // id, decides which one is pressed, so the test works whatever digit each button
                // shows.
                TextView key = pad.findViewById(pad.getResources().getIdentifier("num" + i, "id", pad.getPackageName()));
                // A digit that no button shows is passed over and no click is made for it.
                if (key.getText().toString().equals(String.valueOf(c))) {
                    app.step("click num" + i);
                    break;
                }
            }
        }
        app.step("click confirm");
    }

    private String toastAfter(String step) throws Exception {
        // Clearing the toasts first keeps a toast from an earlier step from ending the wait at
        // once.
        ShadowToast.reset();
        app.step(step);
        app.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theBoundKeyIsUnboundWithItsPasscode() throws Exception {
        aliceWithHerKey();
        // The passcode set before login must unlock the key, or the unbinding below would test
        // nothing.
        assertTrue(AKeyManager.getInstance().active("1234"));
        Activity list = app.step("start app.ui.activity.settings.AKeyListActivity");
        assertEquals("SN: " + sn, ((TextView) list.findViewById(R.id.device_sn_txt)).getText().toString());
        app.step("click device_name_txt Software key");
        ShadowToast.reset();
        // A wrong passcode comes first: it must fail and leave the key bound, so the second
        // attempt can still unbind.
        passcode("9999");
        app.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(list.getString(R.string.unbinding_passcode_fail), ShadowToast.getTextOfLatestToast());
        app.step("click device_name_txt Software key");
        ShadowToast.reset();
        passcode("1234");
        app.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(list.getString(R.string.akey_unbind_succ), ShadowToast.getTextOfLatestToast());
        assertFalse(AKeyManager.isSecurity());
        // An empty string from boundKey means the server holds no key for the account.
        assertEquals("", KeysIqs.get().boundKey("alice"));
        assertEquals(list.getString(R.string.asck_unbind), ((TextView) list.findViewById(R.id.device_sn_txt)).getText().toString());
    }

    @Test
    public void theServerRefusesAnotherKey() throws Exception {
        aliceWithHerKey();
        // The server now records a different binding id than the app's key, so unbinding with the
        // right passcode is still refused.
        StandInServer.start().data().user("alice").bindingId = "akey.sw_0000";
        Activity list = app.step("start app.ui.activity.settings.AKeyListActivity");
        app.step("click device_name_txt Software key");
        ShadowToast.reset();
        passcode("1234");
        app.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(list.getString(R.string.akey_binding_on_binded_akey_failed), ShadowToast.getTextOfLatestToast());
        // The app's own binding id stays "akey.sw_" followed by the serial, untouched by the
        // refusal.
        assertEquals("akey.sw_" + sn, ak.im.sdk.manager.ContactManager.getInstance().getUserMe().getBindingID());
    }

    @Test
    public void theBindingIsResetAndTheScreenCloses() throws Exception {
        aliceWithHerKey();
        Activity reset = app.step("start app.ui.activity.settings.ResetAKeyAndPasswordActivity");
        // The first button resets only the passcode; the key binding stays for the server-side
        // reset below.
        assertEquals(reset.getString(R.string.reset_akey_password_succ), toastAfter("click tv_reset_akey_password"));
        assertFalse(AKeyManager.getInstance().getWorkingAKey().hasPasscode());
        reset = app.step("start app.ui.activity.settings.ResetAKeyAndPasswordActivity");
        // With the server down, the binding reset must fail with the app's failure text.
        app.step("server down");
        assertEquals(reset.getString(R.string.reset_akey_failure), toastAfter("click tv_reset_akey"));
        app.step("server up");
        // The retry must wait until the connection is usable again, or it could fail just as the
        // one before.
        app.until(() -> ak.im.sdk.manager.ConnectionManager.getInstance().isEffective());
        assertEquals(reset.getString(R.string.reset_akey_succ), toastAfter("click tv_reset_akey"));
        assertTrue(reset.isFinishing());
        assertEquals("", KeysIqs.get().boundKey("alice"));
    }

    private String certs(Activity screen) {
        android.view.ViewGroup list = screen.findViewById(R.id.cert_list);
        StringBuilder rows = new StringBuilder();
        // Each row's text is followed by ';', so one certificate gives "text;" and none gives an
        // empty string.
        for (int i = 0; i < list.getChildCount(); i++) rows.append(((TextView) list.getChildAt(i)).getText()).append(';');
        return rows.toString();
    }

    @Test
    public void aCertificateIsInstalledWithItsCodeAndRevoked() throws Exception {
        aliceWithHerKey();
        Activity certs = app.step("start app.im.ui.activity.CertManageActivity");
        assertEquals("Example CA", ((TextView) certs.findViewById(R.id.tv_ca_name)).getText().toString());
        app.step("type et_ca_code 111111");
        // Code 111111 is refused with the server's text; 202601 is the code accepted below.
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
        // Set after the install, so only the revocation is refused.
        System.setProperty("ca.revoke", "refuse");
        app.step("click cert_row CN=202601, O=Example CA");
        assertEquals("the CA refused to revoke CERT-202601", toastAfter("click dialog_positive"));
        assertEquals("CN=202601, O=Example CA;", certs(certs));
    }

    private Activity loginAs(String account, String password) throws Exception {
        return app.loginAs(account, password);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theBluetoothKeyIsFoundConnectedOpenedAndFlashed() throws Exception {
        // The fields are split by '/': serial BT0001, passcode 1234 and firmware 1.0, as the
        // assertions below show.
        System.setProperty("abkey", "BT0001/1234/1.0");
        loginAs("bob01", "bob12345");
        Activity list = app.step("start app.ui.activity.settings.AKeyListActivity");
        // Tapping the serial opens the passcode screen; back returns to the list.
        app.step("click device_sn_txt SN: BT0001");
        assertTrue(app.top() instanceof app.ui.activity.settings.PasscodeActivity);
        app.step("back");
        assertTrue(app.step("click tv_abkey_setting") instanceof app.ui.activity.settings.ABKeySettingActivity);
        Activity key = app.top();
        assertEquals(key.getString(R.string.abkey_lookfor_successful), toastAfter("click btn_abkey_look_for"));
        app.step("click btn_abkey_open");
        app.step("type common_dialog_input 9999");
        assertEquals(key.getString(R.string.setup_passcode_failed), toastAfter("click common_dialog_ok"));
        app.step("click btn_abkey_open");
        app.step("type common_dialog_input 1234");
        assertTrue(app.step("click common_dialog_ok") instanceof ak.im.blue.activity.ABKeyKeyInputActivity);
        // "press" must return to the very same key settings activity instance.
        assertTrue(app.step("press") == key);
        assertTrue(AKeyManager.isSecurity());
        // While this entry is present, the update to 2.0 fails and the firmware stays 1.0; after
        // it is removed, the same steps succeed.
        KeysIqs.get().firmwareMd5.put("ABK-1/2.0", "0");
        app.step("click btn_abkey_model");
        assertEquals(key.getString(R.string.abkey_firmware_not_updated), toastAfter("click common_dialog_ok"));
        assertEquals("Firmware 1.0", text(key, R.id.tv_abkey_firmware));
        KeysIqs.get().firmwareMd5.remove("ABK-1/2.0");
        app.step("click btn_abkey_model");
        assertEquals(key.getString(R.string.abkey_firmware_updated), toastAfter("click common_dialog_ok"));
        assertEquals("Firmware 2.0", text(key, R.id.tv_abkey_firmware));
        // Without the property the device is gone, so trying to open it reports disconnected.
        System.clearProperty("abkey");
        app.step("click btn_abkey_open");
        assertEquals(key.getString(R.string.abkey_disconnected), text(key, R.id.tv_abkey_state));
    }

    @Test
    public void aBluetoothKeyRefusingItsUnbindingStaysBound() throws Exception {
        // The fourth field makes the device refuse its unbinding.
        System.setProperty("abkey", "BT0001/1234/1.0/refuse");
        loginAs("bob01", "bob12345");
        ak.im.module.ABKey key = (ak.im.module.ABKey) AKeyManager.getInstance().getAKey("abkey");
        // The test binds the key itself and makes it the working key before the list opens, so
        // there is a bound key to unbind.
        key.bindingBeforeInit();
        AKeyManager.getInstance().setWorkingAKey(key);
        Activity list = app.step("start app.ui.activity.settings.AKeyListActivity");
        app.step("click device_name_txt Bluetooth key");
        ShadowToast.reset();
        passcode("1234");
        app.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(list.getString(R.string.abkey_unbind_error), ShadowToast.getTextOfLatestToast());
        // After the refusal, the server still binds bob to "akey.bt_" followed by the serial.
        assertEquals("akey.bt_BT0001", KeysIqs.get().boundKey("bob"));
    }

    @Test
    public void theSimCardStateFollowsTheCardInThePhone() throws Exception {
        // The wxt flavor is what turns on the SIM card status screen's checks.
        System.setProperty("flavor", "wxt");
        loginAs("frank01", "frank12345");
        app.step("grant READ_PHONE_STATE");
        // Each row gives the card serial in the phone ("" for none), then the string names of the
        // expected binding text and online text. The names are turned into ids at run time.
        String[][] cases = {{"", "asck_bound", "asck_offline"}, {"SC0001", "asck_bound", "asck_online"},
                {"SC0002", "asck_bound_other", "asck_online"}};
        for (String[] c : cases) {
            System.setProperty("safetycard", c[0]);
            ShadowToast.reset();
            Activity card = app.step("start app.ui.activity.settings.ASCKeyStatusActivity");
            String online = card.getString(card.getResources().getIdentifier(c[2], "string", card.getPackageName()));
            // The online text is filled asynchronously, so the test waits for it before checking
            // the binding text.
            app.until(() -> text(card, R.id.tv_asck_online).equals(online));
            assertEquals(card.getString(card.getResources().getIdentifier(c[1], "string", card.getPackageName())), text(card, R.id.tv_asck_binding));
            assertEquals(online, text(card, R.id.tv_asck_online));
            // Only a phone without a card shows the not-found toast.
            if (c[0].isEmpty()) assertEquals(card.getString(R.string.asck_not_found), ShadowToast.getTextOfLatestToast());
            app.step("back");
        }
        // With the flavor cleared, the card shows offline even though safetycard still holds
        // SC0002 from the last row.
        System.clearProperty("flavor");
        Activity card = app.step("start app.ui.activity.settings.ASCKeyStatusActivity");
        app.until(() -> !text(card, R.id.tv_asck_online).isEmpty());
        assertEquals(card.getString(R.string.asck_offline), text(card, R.id.tv_asck_online));
    }
}
