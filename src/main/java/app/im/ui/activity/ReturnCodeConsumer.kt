/*
 * Handles the ApiResult of an SMS-code request: it closes the progress dialog and re-enables
 * nextStep, then opens password input for the activity's phone number or shows the error
 * description.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.ApiResult
import ak.im.utils.ChatUtils

import android.widget.Button

import io.reactivex.functions.Consumer

internal class ReturnCodeConsumer<T>(private val owner: SmsCodeOwner, private val extra: String) : Consumer<ApiResult> {

    override fun accept(result: ApiResult) {
        owner.activity.iBaseActivity.dismissPGDialog()
        val button = owner.activity.findViewById<Button>(R.id.nextStep)
        button.isEnabled = true
        // Only 0 counts as success; any other code, such as 1 or -1, shows the description.
        if (result.returnCode == 0) {
            ChatUtils.startInputPasswordActivity(
                owner.activity.iBaseActivity,
                owner.activity.getPhoneNumber(),
            )
        } else {
            owner.activity.showErrorMessage(result.getDescription())
        }
    }
}
