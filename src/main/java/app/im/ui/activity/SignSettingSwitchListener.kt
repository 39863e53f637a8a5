/*
 * On click, flips the static switch flag and then refreshes the open-status UI. The refresh reads
 * the sign_function_btn checked state, not the flipped flag.
 */
package app.im.ui.activity

import ak.im.R
import ak.view.AKSwitchBtn
import android.view.View

/**
 * 签到开关按钮点击监听器
 * 点击开关切换签到功能的启用状态
 */
internal class SignSettingSwitchListener(private val activity: SignSettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // 切换签到开关状态
        SignSettingActivity.switch = !SignSettingActivity.switch
        // 获取当前开关状态
        val isChecked = activity.findViewById<AKSwitchBtn>(R.id.sign_function_btn).isChecked
        // 根据开关状态更新界面
        activity.changedOpenStatus(isChecked)
    }
}
