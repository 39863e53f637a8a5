/*
 * Links to the other security screens and, when the user has a security phone, to its unbinding.
 * requestUnbindCode sends a SecurityPhoneStanza over the XMPP connection on an IO thread, waits
 * for the reply within Smack's default timeout, and passes the reply's request id to
 * UnBindIngPhoneActivity as "unbind_getsms_reqId". A progress dialog covers the wait and is
 * dismissed on both outcomes.
 */
package app.ui.activity.settings;

import ak.im.R;
import ak.im.module.User;
import ak.im.sdk.manager.ConnectionManager;
import ak.im.sdk.manager.ContactManager;
import app.im.ui.activity.IdentityVerifyActivity;
import app.im.ui.activity.ModifyPasswordActivity;
import app.im.ui.activity.PwdValidDateActivity;
import app.im.ui.activity.ResetPinActivity;
import app.im.ui.activity.SwipeBackActivity;
import app.smack.SecurityPhoneStanza;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The security settings screen. With a security phone bound it offers to unbind it: the server
 * texts a code to the phone, and the unbinding screen takes the code with the request's id.
 */
public class SecuritySettingActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_setting);
        // the phone changes after the password check (IdentityVerifyActivity opens ChangePhoneActivity)
        findViewById(R.id.tv_change_phone).setOnClickListener(v -> startActivity(new Intent(this, IdentityVerifyActivity.class)));
        findViewById(R.id.tv_modify_password).setOnClickListener(v -> startActivity(new Intent(this, ModifyPasswordActivity.class)));
        findViewById(R.id.tv_pwd_valid_date).setOnClickListener(v -> startActivity(new Intent(this, PwdValidDateActivity.class)));
        findViewById(R.id.tv_reset_pin).setOnClickListener(v -> startActivity(new Intent(this, ResetPinActivity.class)));
        findViewById(R.id.unbind_phone_txt).setOnClickListener(v -> requestUnbindCode());
        findViewById(R.id.tv_akey_list).setOnClickListener(v -> startActivity(new Intent(this, AKeyListActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        User me = ContactManager.getInstance().getUserMe();
        // Hidden when the user is unknown or has an empty security phone; checked in onResume so
        // it updates after the phone changes on another screen.
        boolean bound = me != null && !TextUtils.isEmpty(me.getSecurityPhone());
        findViewById(R.id.unbind_phone_txt).setVisibility(bound ? View.VISIBLE : View.GONE);
    }

    private void requestUnbindCode() {
        getIBaseActivity().showPGDialog(getString(R.string.get_smscode_for_securityPhone));
        Observable.fromCallable(() -> {
            XMPPConnection conn = ConnectionManager.getInstance().getConnection();
            // No connection becomes an IllegalStateException carrying the message the error
            // handler shows.
            if (conn == null) {
                throw new IllegalStateException(getString(R.string.net_err_op_failed));
            }
            // nextResultOrThrow waits for the matching reply and throws XMPPErrorException if the
            // server answers with an error, or a no-response exception if it does not answer in
            // time.
            SecurityPhoneStanza reply = conn.createStanzaCollectorAndSend(
                    new SecurityPhoneStanza(ContactManager.getInstance().getUserMe().getJID(), null, null, true))
                    .nextResultOrThrow(SmackConfiguration.getDefaultReplyTimeout());
            // This id has to travel with the code to the next screen.
            return reply.getResult_reqId();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(reqId -> {
                    getIBaseActivity().dismissPGDialog();
                    startActivity(new Intent(this, UnBindIngPhoneActivity.class).putExtra("unbind_getsms_reqId", reqId));
                }, e -> {
                    getIBaseActivity().dismissPGDialog();
                    // The default, used for timeouts and any other failure.
                    String text = getString(R.string.server_excp_sms_send_fail_retry_later);
                    if (e instanceof XMPPException.XMPPErrorException) {
                        // The server's error text is a JSON object whose description field becomes
                        // the toast; without a text the default stays.
                        String condition = ((XMPPException.XMPPErrorException) e).getXMPPError().getConditionText();
                        text = condition != null ? JSON.parseObject(condition).getString("description") : text;
                    } else if (e instanceof IllegalStateException) {
                        // The message set above for a missing connection.
                        text = e.getMessage();
                    }
                    getIBaseActivity().showToast(text);
                });
    }
}
