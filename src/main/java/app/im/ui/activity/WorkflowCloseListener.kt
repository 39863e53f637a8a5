/*
 * Finishes the workflow apply activity when the view is clicked; the view may be null.
 */
package app.im.ui.activity

import android.view.View

class WorkflowCloseListener(private val activity:WorkflowApplyActivity):View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }

}
