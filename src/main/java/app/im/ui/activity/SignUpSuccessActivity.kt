/*
 * Moves a newly signed-up user on to login. This happens either through the gotoLogin button,
 * whose clicks are throttled, or after a two-second timer; the results go to
 * GotoLoginClickConsumer and AutoLoginTimerConsumer. gotoLogin disposes both subscriptions and
 * finishes the screen. If a sign-up result is stored, it saves the password as an MD5 hash and a
 * public-key-encrypted form, then posts an AutoLoginEvent. onDestroy also disposes both
 * subscriptions.
 */
package app.im.ui.activity

import com.jakewharton.rxbinding2.view.RxView
import app.comm.Md5Util
import ak.event.AutoLoginEvent
import ak.im.R
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.EventBusUtils
import android.os.Bundle
import android.widget.Button
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SignUpSuccessActivity : SlideBaseActivity() {
    private var clickDisposable:Disposable?=null
    private fun cancelTask(){
        disposable?.dispose()
        clickDisposable?.dispose()
    }

    private fun startAutoLogin() {
        // The timer emits once, two seconds after subscription. The wait runs on the io scheduler
        // and the consumer is called on the main thread.
        disposable = Flowable.timer(2,TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AutoLoginTimerConsumer(this))
    }

    internal fun gotoLogin() {
        // Cancelling first stops the pending timer and further clicks from emitting once this
        // screen starts to leave.
        cancelTask()
        finish()
        val reqSignUpResult = AppConfigManager.getInstance().reqSignUpResult
        // With no stored sign-up result, the screen only closes: no password is saved and no event
        // is sent.
        if (reqSignUpResult != null) {
            val password = reqSignUpResult.password
            val md5 = Md5Util.MD5Encode(password)
            val pwdEncryptByPublicKey = AKeyManager.getInstance().encryptPasswordByPublicKey(password)
            AppConfigManager.getInstance().savePassword(md5, pwdEncryptByPublicKey)
            EventBusUtils.sendEvent(AutoLoginEvent("auto_login_after_sign_up"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ak.im.R.layout.activity_sign_up_success)
        clickDisposable = RxView.clicks(findViewById<Button>(R.id.gotoLogin)!!)
                .throttleFirst(getIBaseActivity().defaultClickEventResponseTime(),TimeUnit.MILLISECONDS)
                .subscribe(GotoLoginClickConsumer(this))
        startAutoLogin()
    }

    override fun onDestroy() {
        cancelTask()
        super.onDestroy()
    }
}
