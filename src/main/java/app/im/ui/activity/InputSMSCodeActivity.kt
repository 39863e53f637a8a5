/*
 * Shows where the code went, then hands the typed code to SmsCodeOwner and resend requests to
 * SmsCodePresenter. Flow and phone come from the request stored in AppConfigManager, with reset
 * winning over sign-up. Results come back through handleResult and goNext, and either flow's
 * success event closes the screen.
 */
package app.im.ui.activity

import ak.event.PasswordResetEvent
import ak.event.SignUpSuccessEvent
import ak.im.R
import ak.im.module.ApiResult
import ak.im.module.ReqSignUpResult
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.EventBusUtils
import app.ui.view.ClearEditText
import android.os.Bundle
import android.widget.TextView

/**
 * The code the server sent by SMS, for the sign-up or the password reset under way; it can be
 * sent again.
 */
class InputSMSCodeActivity : SwipeBackActivity() {
    var smsSendCount = 0
    private lateinit var presenter: SmsCodePresenter
    private lateinit var owner: SmsCodeOwner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_sms_code)
        // Both are built before the click handlers that use them are set.
        presenter = SmsCodePresenter(this)
        owner = SmsCodeOwner(this)
        findViewById<TextView>(R.id.tv_title).setText(if (isResetFlow()) R.string.reset_password else R.string.sign_up)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
        // With no stored request the hint names an empty phone number.
        findViewById<TextView>(R.id.tv_sms_hint).text = getString(R.string.sms_code_sent_to, getPhoneNumber())
        findViewById<TextView>(R.id.tv_resend).setOnClickListener { presenter.sendCode() }
        findViewById<TextView>(R.id.nextStep).setOnClickListener {
            // Example: " 123456 " is sent as "123456".
            owner.checkCode(findViewById<ClearEditText>(R.id.codeInput).text.toString().trim())
        }
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * A stored reset request decides the flow, even when a sign-up request is also stored.
     */
    fun isResetFlow(): Boolean = AppConfigManager.getInstance().getmReqsetPwdData() != null

    /** The request under way. */
    fun request(): ReqSignUpResult? =
            if (isResetFlow()) AppConfigManager.getInstance().getmReqsetPwdData() else AppConfigManager.getInstance().reqSignUpResult

    fun getPhoneNumber(): String = request()?.phone ?: ""

    fun showMessage(message: String) {
        showErrorMessage(message)
    }

    fun showToast(resId: Int) {
        iBaseActivity.showToast(resId)
    }

    fun showErrorMessage(message: String?) {
        findViewById<TextView>(R.id.tv_error_hint).text = message
    }

    /**
     * A refused request shows the server's description; a code sent again says so.
     */
    fun handleResult(result: ApiResult, isCheck: Boolean) {
        // Any non-zero code is a refusal, whether from a check or a resend.
        if (result.returnCode != 0) {
            showErrorMessage(result.description)
        } else if (!isCheck) {
            iBaseActivity.showToast(R.string.sms_code_sent)
        }
    }

    /** After a new code: the code is typed afresh. */
    fun goNext() {
        // "" rather than null clears the old hint.
        showErrorMessage("")
        val input = findViewById<ClearEditText>(R.id.codeInput)
        input.setText("")
        input.requestFocus()
    }

    fun onEventMainThread(event: PasswordResetEvent) {
        finish()
    }

    fun onEventMainThread(event: SignUpSuccessEvent) {
        finish()
    }
}
