/*
 * Handles the sign-up password reply, dismissing the progress dialog first. On code 0, it stores
 * the password and opens profile input; other codes show the description as an error.
 */
package app.im.ui.activity

import ak.im.module.SignResult
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.ChatUtils

import io.reactivex.functions.Consumer

class PasswordSignUpConsumer(
        private val holder: PasswordNextClickListener,
        private val password: String) : Consumer<SignResult> {

    override fun accept(signResult: SignResult) {
        holder.activity.iBaseActivity.dismissPGDialog()
        if (0 == signResult.returnCode) {
            val reqSignUpResult = AppConfigManager.getInstance().reqSignUpResult
            // With no sign-up result held, nothing is stored, but profile input still opens.
            reqSignUpResult?.password = password
            ChatUtils.startInputProfilesActivity(holder.activity.iBaseActivity, holder.activity.purpose)
        } else {
            holder.activity.showError(signResult.description)
        }
    }
}
