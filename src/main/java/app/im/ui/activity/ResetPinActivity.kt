/*
 * A screen that takes the account password and has the server check it. On success it clears the
 * working key's passcode, sets secure mode to "stop", toasts and closes. The check goes through
 * ErrorOwner, then PasswordCheckMapper on the main thread, and is bound to the screen's lifecycle
 * with bindAutoDispose. A failed check closes the progress dialog and puts the error's message
 * under the field.
 */
package app.im.ui.activity

import ak.im.AppContext
import ak.im.R
import ak.im.sdk.manager.AKeyManager
import app.ui.view.ClearEditText
import android.os.Bundle
import android.widget.TextView
import com.asim.protobuf.Akeychat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Resets the security key's PIN (its passcode) after the password check: secure mode goes off
 * and the next switch to it sets a new PIN.
 */
class ResetPinActivity : SwipeBackActivity() {
    private val owner = ErrorOwner(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_pin)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.nextStep).setOnClickListener { reset() }
    }

    private fun reset() {
        val password = findViewById<ClearEditText>(R.id.passwordInput).text.toString()
        // An empty password never reaches the server; the hint asks for one instead.
        if (password.isEmpty()) {
            setErrorHint(getString(R.string.passwd_not_null))
            return
        }
        // Clears any hint left by an earlier attempt before the new check starts.
        setErrorHint("")
        ShowPgDialogRunnable(owner).run()
        owner.checkPassword(password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(PasswordCheckMapper(this))
                .`as`(bindAutoDispose<Akeychat.PasswordCheckResponse>())
                .subscribe({
                    // Runs only after the mapper has let the response through, so a rejected
                    // password never touches the key.
                    AKeyManager.getInstance().workingAKey.clearPasscode()
                    AKeyManager.getInstance().setSecMode(AppContext.get(), "stop")
                    iBaseActivity.showToast(R.string.pin_reset_success)
                    finish()
                }, { e ->
                    iBaseActivity.dismissPGDialog()
                    // A null exception message makes the hint view show nothing.
                    setErrorHint(e.message)
                })
    }

    fun setErrorHint(hint: String?) {
        findViewById<TextView>(R.id.tv_error_hint).text = hint
    }
}
