/*
 * Handles a successful sign-up. It hides the loading state and copies the user name from the
 * stored sign-up result into the saved login name. It then opens SignUpSuccessActivity, posts
 * SignUpSuccessEvent and finishes the current screen.
 */
package app.im.ui.activity

import ak.event.SignUpSuccessEvent
import ak.im.module.SignResult
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.EventBusUtils
import android.content.Intent
import io.reactivex.functions.Consumer

/**
 * The account exists: its user name is the one to log in with, and the success screen replaces
 * the sign-up screens.
 */
class SignUpSuccessConsumer(
        private val listener: SignUpClickListener,
        private val nickname: String,
        private val email: String,
        private val weChatNickName: String,
        private val bdsId: String,
        private val thurayaId: String,
        private val whatsAppId: String) : Consumer<SignResult> {

    override fun accept(result: SignResult) {
        val activity = listener.activity
        activity.hideSignUpLoading()
        // The name comes from reqSignUpResult, not from the result passed in. When that stored
        // result is null, the saved user name becomes null.
        AppConfigManager.getInstance().username = AppConfigManager.getInstance().reqSignUpResult?.userName
        activity.startActivity(Intent(activity, SignUpSuccessActivity::class.java))
        EventBusUtils.sendEvent(SignUpSuccessEvent())
        activity.finish()
    }
}
