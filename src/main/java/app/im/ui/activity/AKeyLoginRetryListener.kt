/*
 * Retries the one-key login from the login result dialog, passing on whether the activity should
 * finish, then dismisses that dialog.
 */
package app.im.ui.activity

import android.view.View

internal class AKeyLoginRetryListener(private val activity: AKeyLauncherActivity, private val finishActivity: Boolean) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.retryLogin(this.finishActivity)
        activity.dismissLoginResultDialog()
        // loginResultDialog must be non-null here, or the !! throws.
        activity.loginResultDialog!!.dismiss()
    }
}
