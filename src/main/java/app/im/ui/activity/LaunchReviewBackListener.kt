/*
 * On back, finishes at once when the review content is blank, otherwise asks the activity to
 * confirm exit.
 */
package app.im.ui.activity

import android.view.View

/**
 * 返回按钮点击事件
 * 处理退出逻辑，根据是否有内容决定是否需要确认
 */
internal class LaunchReviewBackListener(private val activity: LaunchReviewActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.contentBlank) {
            // 如果没有输入内容，直接退出
            activity.finish()
        } else {
            // 如果有内容，确认是否退出
            activity.confirmExit()
        }
    }
}
