/*
 * Submits the review through the activity when the submit button is clicked.
 */
package app.im.ui.activity

import android.view.View

/**
 * 提交按钮点击事件
 * 处理电子评审的提交逻辑
 */
internal class LaunchReviewSubmitListener(private val activity: LaunchReviewActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // 调用Activity的提交方法
        activity.submit()
    }
}
