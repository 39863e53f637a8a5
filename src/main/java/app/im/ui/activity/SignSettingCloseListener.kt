/*
 * Closes the sign settings screen when the view is clicked.
 */
package app.im.ui.activity

import android.view.View

/**
 * 关闭按钮点击事件监听器
 * 点击关闭按钮退出当前页面
 */
internal class SignSettingCloseListener(private val activity: SignSettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
