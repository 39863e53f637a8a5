/*
 * Confirms the enterprise choice, and closes the screen at once if the app is already logged in.
 * Otherwise it clears the database and session, and applies any temporary server to the login
 * config. It then records the choice, marks the server config not effective and resets the
 * connection before closing. When opened with purpose "for_sign_up", it also shows a
 * sign-up-forbidden toast or opens phone input.
 */
package app.im.ui.activity

import ak.application.AKApplication
import ak.db.DataBaseHelper
import ak.im.R
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.ConnectionManager
import ak.im.sdk.manager.EnterpriseManager
import ak.im.sdk.manager.SessionManager
import ak.im.utils.ChatUtils

import android.view.View

class ChooseEnterpriseLoginListener(private val activity: ChooseEnterpriseActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (AKApplication.isAppHadLogin()) {
            activity.finish()
            return
        }
        DataBaseHelper.destroy()
        SessionManager.getInstance().destroy()
        val tmpServer = EnterpriseManager.getInstance()
                .tmpServer
        // Without a temporary server, the existing login server is kept.
        if (tmpServer != null) {
            val loginConfig = AppConfigManager.getInstance().getmLoginCfg()
            loginConfig.server = tmpServer
        }

        activity.mPresenter.chooseEnterprise()
        AppConfigManager.getInstance().server.isEffective = false
        ConnectionManager.getInstance().resetConnection()
        if ("for_sign_up" == activity.intent.getStringExtra("purpose")) {
            if (!AppConfigManager.isSupportRegisterUser()) {
                activity.iBase.showToast(R.string.signup_is_forbidden_login_derectly)
            } else {
                ChatUtils.startInputPhoneActivity(activity.iBaseActivity, "for_sign_up")
            }
        }
        activity.finish()
    }
}
