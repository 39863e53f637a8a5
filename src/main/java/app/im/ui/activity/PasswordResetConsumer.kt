/*
 * Handles the password-reset reply and always dismisses the progress dialog first. On return code
 * 0, it shows a success toast and posts a PasswordResetEvent. Otherwise, it shows the reply's
 * description as an error.
 */
package app.im.ui.activity

import ak.event.PasswordResetEvent
import ak.im.R
import ak.im.module.ApiResult
import ak.im.utils.EventBusUtils

import io.reactivex.functions.Consumer

class PasswordResetConsumer (
        private val holder: PasswordNextClickListener,
        private val password: String) : Consumer<ApiResult> {

    override fun accept(data: ApiResult) {
        holder.activity.iBaseActivity.dismissPGDialog()
        if (0 == data.returnCode) {
            holder.activity.iBaseActivity.showToast(R.string.password_reset_success)
            EventBusUtils.sendEvent(PasswordResetEvent())
        } else {
            holder.activity.showError(data.description)
        }
    }
}
