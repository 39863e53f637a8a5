/*
 * Closes the approval opinion screen when the attached view is clicked.
 */
package app.im.ui.activity

import android.view.View

/**
 * 关闭按钮
 */
internal class ApprovalCloseListener(private val activity: ApprovalOpinionActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
