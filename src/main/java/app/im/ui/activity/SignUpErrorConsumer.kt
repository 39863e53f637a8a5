/*
 * Handles a failed sign-up on the screen reached through the click listener. The loading state is
 * hidden first, so the form is usable again. The toast text then depends on the error type.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.AKHttpException
import ak.im.module.AKStrException
import io.reactivex.functions.Consumer

/**
 * A failed sign-up: the server's reason, or the general failure; the form can be sent again.
 */
class SignUpErrorConsumer(
        private val listener: SignUpClickListener,
        private val nickname: String,
        private val email: String,
        private val weChatNickName: String,
        private val bdsId: String,
        private val thurayaId: String,
        private val whatsAppId: String) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        val activity = listener.activity
        activity.hideSignUpLoading()
        // An AKStrException, such as the one SignUpMapper throws, shows its des field. An
        // AKHttpException shows its message. Anything else shows the general network-failure
        // string.
        when (e) {
            is AKStrException -> activity.iBaseActivity.showToast(e.des)
            is AKHttpException -> activity.iBaseActivity.showToast(e.message)
            else -> activity.showToast(R.string.net_err_op_failed)
        }
    }
}
