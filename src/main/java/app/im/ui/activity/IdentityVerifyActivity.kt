/*
 * Checks the typed password with the server before the phone change goes on. The one ErrorOwner is
 * shared by the progress dialog, the check and the error handling.
 */
package app.im.ui.activity

import ak.im.R
import app.ui.view.ClearEditText
import android.os.Bundle
import android.widget.TextView
import com.asim.protobuf.Akeychat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Asks for the password before the phone can be changed.
 */
class IdentityVerifyActivity : SwipeBackActivity() {
    private val owner = ErrorOwner(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identity_verify)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.nextStep).setOnClickListener { verify() }
    }

    private fun verify() {
        val password = findViewById<ClearEditText>(R.id.passwordInput).text.toString()
        // An empty password is stopped here with a hint, and no request is made.
        if (password.isEmpty()) {
            setErrorHint(getString(R.string.passwd_not_null))
            return
        }
        // The old hint is cleared before each new attempt.
        setErrorHint("")
        ShowPgDialogRunnable(owner).run()
        // The check runs on the io thread, and the subscription is tied to the screen by
        // bindAutoDispose. Its response goes to IdentityVerifyResultConsumer and any error goes to
        // ExceptionDismissHandler.
        owner.checkPassword(password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose<Akeychat.PasswordCheckResponse>())
                .subscribe(IdentityVerifyResultConsumer(this), ExceptionDismissHandler<Any>(owner))
    }

    fun setErrorHint(hint: String?) {
        findViewById<TextView>(R.id.tv_error_hint).text = hint
    }
}
