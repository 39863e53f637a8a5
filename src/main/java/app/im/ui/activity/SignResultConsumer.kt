/*
 * Handles the sign setting result. The string "success" shows a toast, copies the chosen switch
 * value onto the cached group if one is found, and closes the screen; any other string is shown as
 * the toast.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.GroupManager
import io.reactivex.functions.Consumer

class SignResultConsumer(private val activity: SignSettingActivity) :Consumer<String>{
    override fun accept(t: String) {
        if (t=="success"){
            activity.iBaseActivity.showToast(activity.getString(R.string.setting_sign_success))
            val group = GroupManager.getInstance().getGroupBySimpleName(SignSettingActivity.simpleName)
            if (group != null) {
                group.isOpenOfSign=SignSettingActivity.switch
            }
            activity.finish()
        }else {
            activity.iBaseActivity.showToast(t)
        }
    }
}
