/*
 * Flips the shared static auto flag on SignSettingActivity on each click.
 */
package app.im.ui.activity

import android.view.View

/**
 * 签到自动切换按钮点击监听器
 * 点击切换自动签到功能的启用状态
 */
internal object SignSettingAutoToggleListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // 切换自动签到状态
        SignSettingActivity.auto = !SignSettingActivity.auto
    }
}
