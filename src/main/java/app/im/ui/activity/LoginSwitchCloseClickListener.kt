/*
 * Closes the login-switch full-window dialog when its background view is tapped.
 */
package app.im.ui.activity

import android.view.View

class LoginSwitchCloseClickListener(private val switchListener: LoginSwitchClickListener) : View.OnClickListener {

    override fun onClick(v: View) {
        switchListener.activity.iBaseActivity.dismissFullWindowDialog()
    }
}
