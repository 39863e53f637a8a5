/*
 * Runs when the settings request stream completes and closes the progress dialog on the settings
 * screen.
 */
package app.im.ui.activity

import io.reactivex.functions.Action

/**
 * The settings request is over: the progress closes.
 */
class SignResultCompleteAction(private val activity: SignSettingActivity) : Action {
    override fun run() {
        activity.iBaseActivity.dismissPGDialog()
    }
}
