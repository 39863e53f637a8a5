/*
 * Closes the workflow selection screen on click; the clicked view is unused.
 */
package app.im.ui.activity

import android.view.View

class WorkflowSelectFinishClickListener(val activity:WorkflowSelectActivity):View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
