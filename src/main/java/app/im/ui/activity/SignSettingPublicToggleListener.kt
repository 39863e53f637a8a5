/*
 * Flips the shared static public flag on SignSettingActivity on each click.
 */
package app.im.ui.activity

import android.view.View

/**
 * 私密设置切换按钮点击监听器
 * 点击切换签到记录的可见性
 */
internal object SignSettingPublicToggleListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // 切换私密设置状态
        SignSettingActivity.public = !SignSettingActivity.public
    }
}
