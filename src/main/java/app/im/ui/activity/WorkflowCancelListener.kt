/*
 * Click handler that closes the workflow's full-window dialog on cancel.
 */
package app.im.ui.activity

import android.view.View

class WorkflowCancelListener(private val activity: WorkflowApplyActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.iBaseActivity.dismissFullWindowDialog()
    }
}
