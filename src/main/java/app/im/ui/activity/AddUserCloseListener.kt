/*
 * Closes the add-user screen when the attached view is clicked.
 */
package app.im.ui.activity

import android.view.View

/**
 * 关闭按钮监听器
 * 处理页面关闭事件
 */
internal class AddUserCloseListener(private val activity: AddUserActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // 关闭页面
        activity.finish()
    }
}
