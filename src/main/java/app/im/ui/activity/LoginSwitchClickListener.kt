/*
 * Shows a centered full-window dialog for switching the login type. Tapping the dialog background
 * closes it, and tapping llLogin flips the category through LoginCategoryToggleListener, which
 * reaches the activity through this listener.
 */
package app.im.ui.activity

import ak.im.R

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class LoginSwitchClickListener(val activity: AKeyLauncherActivity) : View.OnClickListener {

    override fun onClick(v: View) {

        val iBaseActivity = activity.iBaseActivity
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.login_switch, null)

        //close dialog
        dialogView.setOnClickListener(LoginSwitchCloseClickListener(this@LoginSwitchClickListener))

        dialogView.findViewById<View>(R.id.llLogin).setOnClickListener(LoginCategoryToggleListener(this))

        // The icon and label follow the current category: category 1 gets the ID-login pair, and
        // any other value gets the phone-login pair.
        if (activity.loginPresenter!!.loginCategory == 1) {
            dialogView.findViewById<ImageView>(R.id.ivLoginType).setImageResource(R.drawable.ic_akid_login)
            dialogView.findViewById<TextView>(R.id.tvLoginType).setText(R.string.login_with_id)
        } else {
            dialogView.findViewById<ImageView>(R.id.ivLoginType).setImageResource(R.drawable.ic_phone_login)
            dialogView.findViewById<TextView>(R.id.tvLoginType).setText(R.string.login_with_phone)
        }
        iBaseActivity.showFullWindowDialog(dialogView, Gravity.CENTER)
    }
}
