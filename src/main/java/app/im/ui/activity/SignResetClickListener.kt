/*
 * Asks SignManager to reset sign data for the group named by SignSettingActivity.simpleName,
 * passing the reset dialog text.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.SignManager
import android.view.View

class SignResetClickListener(private val activity: SignSettingActivity) :View.OnClickListener {
    override fun onClick(v: View?) {
        SignManager.getInstance().handleResetSignData(activity,activity.getString(R.string.reset_sign_dialog),SignSettingActivity.simpleName)
    }
}
