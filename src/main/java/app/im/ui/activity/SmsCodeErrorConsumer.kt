/*
 * Handles a failed SMS-code check: it counts the attempt, closes the progress dialog and logs the
 * message. An AKHttpException shows its own message, and any other error shows a generic network
 * toast.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.AKHttpException
import ak.im.utils.Logger

import io.reactivex.functions.Consumer

class SmsCodeErrorConsumer(private val presenter: SmsCodePresenter) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        presenter.activity.smsSendCount++
        presenter.activity.iBaseActivity.dismissPGDialog()
        Logger.w("InputSMSCodeActivity", "check error:" + t.message)
        if (t is AKHttpException) {
            presenter.activity.showMessage(t.message!!)
        } else
            presenter.activity.showToast(R.string.net_err_op_failed)
    }
}
