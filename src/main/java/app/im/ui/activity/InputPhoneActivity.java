/*
 * Collects the phone number for sign-up or password reset, and the mode comes only from the
 * purpose extra. Typing, the keyboard action, the submit button and the country picker are handed
 * to listener objects. Those objects read the mode and the country code back through the public
 * getters and report through showError, handleError and handleResetPwdResult. The country code is
 * cached in a field from AppConfigManager and re-read when a started screen returns. The screen
 * closes when either flow finishes.
 */
package app.im.ui.activity;

import ak.event.PasswordResetEvent;
import ak.event.SignUpSuccessEvent;
import ak.im.R;
import ak.im.module.AKHttpException;
import ak.im.module.AKStrException;
import ak.im.module.ApiResult;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.ChatUtils;
import ak.im.utils.EventBusUtils;
import app.ui.view.ClearEditText;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent;

/**
 * Sign-up and password reset start here, with the phone number (purpose for_sign_up or
 * for_reset_pwd) and its country code.
 */
public class InputPhoneActivity extends SwipeBackActivity {
    /**
     * Any value other than for_sign_up, including a missing extra, is not sign-up mode, so the
     * title shows reset.
     */
    private String purpose;
    private String currentCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone);
        purpose = getIntent().getStringExtra("purpose");
        ((TextView) findViewById(R.id.tv_title)).setText(isSignUpMode() ? R.string.sign_up : R.string.reset_password);
        findViewById(R.id.tv_title_back).setOnClickListener(v -> finish());
        ClearEditText input = findViewById(R.id.accountInput);
        input.addTextChangedListener(new PhoneTextWatcher(this));
        RxTextView.editorActionEvents(input).as(this.<TextViewEditorActionEvent>bindAutoDispose())
                .subscribe(new PhoneEditorActionConsumer(this));
        findViewById(R.id.nextStep).setOnClickListener(new PhoneSubmitClickListener(this));
        findViewById(R.id.tv_country_code).setOnClickListener(new CountryPickClickListener(this));
        // Runs before any listener can ask for the code, so currentCountryCode is set by the time
        // a tap arrives.
        refreshCountryCode();
        EventBusUtils.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code is re-read from AppConfigManager whatever the result code or data, so a
        // cancelled pick just shows the stored value again.
        if (requestCode == 25) {
            refreshCountryCode();
        }
    }

    private void refreshCountryCode() {
        // The field holds the bare code and only the label gets the "+". Example: "86" is shown as
        // "+86".
        currentCountryCode = AppConfigManager.getInstance().getCountryCode();
        ((TextView) findViewById(R.id.tv_country_code)).setText("+" + currentCountryCode);
    }

    public boolean isSignUpMode() {
        return "for_sign_up".equals(purpose);
    }

    public boolean isResetPwdMode() {
        return "for_reset_pwd".equals(purpose);
    }

    /**
     * This and getCountryCode return the same field.
     */
    public String getCurrentCountryCode() {
        return currentCountryCode;
    }

    public String getCountryCode() {
        return currentCountryCode;
    }

    public void showError(String error) {
        showErrorTip(error);
    }

    public void showError(int error) {
        showErrorTip(getString(error));
    }

    public void showErrorTip(String error) {
        ((TextView) findViewById(R.id.tv_error_hint)).setText(error);
    }

    public void showMessage(int message) {
        getIBaseActivity().showToast(message);
    }

    public void showMessage(String message) {
        getIBaseActivity().showToast(message);
    }

    /**
     * A failed request: the server's text when it gave one, else the general failure.
     */
    public void handleError(Throwable e) {
        // Ends the waiting state the submit started, closing the progress dialog and enabling the
        // button again, so another try is possible whatever went wrong.
        getIBaseActivity().dismissPGDialog();
        findViewById(R.id.nextStep).setEnabled(true);
        // The server's own text comes from des for AKStrException and from the message for
        // AKHttpException; every other throwable gets the general string.
        if (e instanceof AKStrException) {
            showError(((AKStrException) e).des);
        } else if (e instanceof AKHttpException) {
            showError(e.getMessage());
        } else {
            showError(R.string.net_err_op_failed);
        }
    }

    /**
     * An accepted reset goes on to the code the server sent by SMS.
     */
    public void handleResetPwdResult(ApiResult result) {
        // A return code of 0 is the only accepted case. The phone is read from the stored reset
        // request, so that request must already be stored when this is called.
        if (result.getReturnCode() == 0) {
            ChatUtils.startInputSMSCodeActivity(getIBaseActivity(),
                    AppConfigManager.getInstance().getmReqsetPwdData().getPhone());
        } else {
            showError(result.getDescription());
        }
    }

    /**
     * Both success events close this first step as well.
     */
    public void onEventMainThread(PasswordResetEvent event) {
        finish();
    }

    public void onEventMainThread(SignUpSuccessEvent event) {
        finish();
    }
}
