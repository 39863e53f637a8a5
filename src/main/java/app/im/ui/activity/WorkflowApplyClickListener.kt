package app.im.ui.activity

import android.view.View

/**
 * Forwards each click to the workflow apply activity's handleClick method.
 */
class WorkflowApplyClickListener(private val activity:WorkflowApplyActivity):View.OnClickListener {
    override fun onClick(view: View?) {
        activity.handleClick()
    }
}
