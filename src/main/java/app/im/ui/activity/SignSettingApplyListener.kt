/*
 * Saves the sign setting changes through the activity when apply is clicked.
 */
package app.im.ui.activity

import android.view.View

/**
 * 应用按钮点击监听器
 * 点击应用按钮保存签到设置更改
 */
internal class SignSettingApplyListener(private val activity: SignSettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // 保存签到设置更改
        activity.saveChanged()
    }
}
