/*
 * Handles every error from the settings request the same way: the progress dialog closes and a
 * network-failure toast appears, whatever the exception type.
 */
package app.im.ui.activity

import ak.im.R
import io.reactivex.functions.Consumer

/**
 * The settings did not reach the server: the progress closes and a toast says so.
 */
class SignResultErrorConsumer(private val activity: SignSettingActivity) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        activity.iBaseActivity.dismissPGDialog()
        activity.iBaseActivity.showToast(activity.getString(R.string.net_err_op_failed))
    }
}
