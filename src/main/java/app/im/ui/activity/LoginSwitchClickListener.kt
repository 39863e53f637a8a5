package app.im.ui.activity

import ak.im.R.drawable as DrawableRes
import ak.im.R.id as IdRes2
import ak.im.R.layout as LayoutRes
import ak.im.R.string as StringRes

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * Builds the login-switch dialog. Its row offers switching to the other login category.
 */
class LoginSwitchClickListener(val activity: AKeyLauncherActivity) : View.OnClickListener {

    override fun onClick(v: View) {

        val iBaseActivity = activity.iBaseActivity
        // Inflated with no parent, so the XML root's layout params are ignored. The dialog sizes
        // it via showFullWindowDialog.
        val inflater = LayoutInflater.from(activity).inflate(LayoutRes.login_switch, null)

        //close dialog
        inflater.setOnClickListener(LoginSwitchCloseClickListener(this@LoginSwitchClickListener))

        inflater.findViewById<View>(IdRes2.llLogin).setOnClickListener(LoginCategoryToggleListener(this))

        // The icon and label are chosen from the current category. A tap on llLogin switches to
        // the other one.
        if (activity.loginPresenter!!.loginCategory == 1) {
            inflater.findViewById<ImageView>(IdRes2.ivLoginType).setImageResource(DrawableRes.ic_akid_login)
            inflater.findViewById<TextView>(IdRes2.tvLoginType).setText(StringRes.login_with_id)
        } else {
            inflater.findViewById<ImageView>(IdRes2.ivLoginType).setImageResource(DrawableRes.ic_phone_login)
            inflater.findViewById<TextView>(IdRes2.tvLoginType).setText(StringRes.login_with_phone)
        }
        iBaseActivity.showFullWindowDialog(inflater, Gravity.CENTER)
    }
}
