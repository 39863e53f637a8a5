/*
 * Asks the server to resend the SMS code for the current request id off the main thread, with a
 * progress dialog showing. It passes the outcome to SmsCodeSuccessConsumer or
 * SmsCodeErrorConsumer, bound to the screen's lifecycle.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.AppConfigManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Sends the code of the request under way by SMS again.
 */
class SmsCodePresenter(val activity: InputSMSCodeActivity) {
    fun sendCode() {
        // Without a request there is no id to resend for, and no dialog appears.
        val request = activity.request() ?: return
        activity.iBaseActivity.showPGDialog(R.string.please_wait)
        AppConfigManager.getInstance().sendSMSCode(request.reqId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(activity.bindAutoDispose())
                .subscribe(SmsCodeSuccessConsumer(this), SmsCodeErrorConsumer(this))
    }
}
