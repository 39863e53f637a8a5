/*
 * Handles an SMS-code result: it counts the send and lets the activity process the result. It
 * moves to the next step only when returnCode is 0, and then closes the progress dialog.
 */
package app.im.ui.activity

import ak.im.module.ApiResult

import io.reactivex.functions.Consumer

class SmsCodeSuccessConsumer(private val presenter: SmsCodePresenter) : Consumer<ApiResult> {

    override fun accept(data: ApiResult) {
        presenter.activity.smsSendCount++
        presenter.activity.handleResult(data, false)
        if (data.returnCode == 0) {
            presenter.activity.goNext()
        }
        presenter.activity.iBaseActivity.dismissPGDialog()
    }
}
