/*
 * Chooses between sign-up and reset by which request AppConfigManager holds, not by the purpose
 * extra. Typing, the keyboard action and the next button are handed to listener classes that call
 * back into the is, get and show methods here. The screen stays open until either flow's success
 * event arrives on the event bus. Registration happens last in onCreate and is undone in
 * onDestroy.
 */
package app.im.ui.activity

import ak.event.PasswordResetEvent
import ak.event.SignUpSuccessEvent
import ak.im.R
import ak.im.sdk.manager.AppConfigManager
import ak.im.uitls.AKTools
import ak.im.utils.EventBusUtils
import app.ui.view.ClearEditText
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent

/**
 * The password of the new account, or the new password of the reset under way; which one follows
 * from the request stored (purpose holds the country code or the phone its caller had).
 */
class InputPasswordActivity : SwipeBackActivity() {
    var purpose: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_password)
        purpose = intent.getStringExtra("purpose")
        // A stored reset request wins, so with both requests present the title reads as reset.
        findViewById<TextView>(R.id.tv_title).setText(if (isResetFlow()) R.string.reset_password else R.string.sign_up)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
        val input = findViewById<ClearEditText>(R.id.passwordInput)
        input.addTextChangedListener(PasswordTextWatcher(this))
        AKTools.addClickListenerForPasswordSwitch(input, findViewById<ImageView>(R.id.iv_password_switch))
        // bindAutoDispose ties the editor-action subscription to this screen's lifecycle.
        RxTextView.editorActionEvents(input).`as`(bindAutoDispose<TextViewEditorActionEvent>())
                .subscribe(PasswordEditorActionConsumer<Any>(this))
        findViewById<TextView>(R.id.nextStep).setOnClickListener(PasswordNextClickListener(this))
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * Both this and isResetFlow can be true at once; getPhoneNumber then takes the reset request.
     */
    fun isSignUpFlow(): Boolean = AppConfigManager.getInstance().reqSignUpResult != null

    fun isResetFlow(): Boolean = AppConfigManager.getInstance().getmReqsetPwdData() != null

    /**
     * Example: with neither request stored, the result is "".
     */
    fun getPhoneNumber(): String =
            (if (isResetFlow()) AppConfigManager.getInstance().getmReqsetPwdData() else AppConfigManager.getInstance().reqSignUpResult)?.phone ?: ""

    fun showErrorTip(resId: Int) {
        showErrorTip(getString(resId))
    }

    /**
     * A null tip clears the hint line.
     */
    fun showErrorTip(tip: String?) {
        findViewById<TextView>(R.id.tv_error_hint).text = tip
    }

    fun showError(error: String?) {
        showErrorTip(error)
    }

    /**
     * Either flow finishing closes this step as well.
     */
    fun onEventMainThread(event: PasswordResetEvent) {
        finish()
    }

    fun onEventMainThread(event: SignUpSuccessEvent) {
        finish()
    }
}
