/*
 * Checks the typed SMS code for the request in progress. With no request it does nothing, and with
 * an empty code it shows an error. Otherwise it disables the next button, shows a progress dialog
 * and calls the reset or sign-up check on the IO scheduler. Success goes to ReturnCodeConsumer
 * with this owner and the code, and failure re-enables the button and shows a message.
 */
package app.im.ui.activity

import ak.im.module.SignResult
import ak.im.R
import ak.im.module.AKHttpException
import ak.im.sdk.manager.AppConfigManager
import android.widget.Button
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Checks the code typed with the server, for the sign-up or the reset under way.
 */
class SmsCodeOwner(val activity: InputSMSCodeActivity) {
    fun checkCode(code: String) {
        // With no request under way there is no reqId to check against, so the method returns
        // silently.
        val request = activity.request() ?: return
        if (code.isEmpty()) {
            activity.showErrorMessage(activity.getString(R.string.sms_code_not_null))
            return
        }
        // The button stays disabled while the check runs, so the same code can't be sent again
        // meanwhile.
        activity.findViewById<Button>(R.id.nextStep).isEnabled = false
        activity.iBaseActivity.showPGDialog(R.string.please_wait)
        // isResetFlow picks the endpoint; both take the same reqId and code.
        val check: Observable<SignResult> = if (activity.isResetFlow())
            AppConfigManager.getInstance().verifySMSCodeForResetPwd(request.reqId, code)
        else
            AppConfigManager.getInstance().verifySMSCodeForSignUp(request.reqId, code)
        check.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(activity.bindAutoDispose())
                .subscribe(ReturnCodeConsumer<Any>(this, code), { e ->
                    activity.iBaseActivity.dismissPGDialog()
                    activity.findViewById<Button>(R.id.nextStep).isEnabled = true
                    // An AKHttpException shows its own message; other errors show the general
                    // network-failure text.
                    activity.showErrorMessage(if (e is AKHttpException) e.message else activity.getString(R.string.net_err_op_failed))
                })
    }
}
