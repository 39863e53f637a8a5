/*
 * Closes the approval details screen when the attached view is clicked.
 */
package app.im.ui.activity

import android.view.View

class ApprovalCloseClickListener(private val activity: ApprovalDetailsActivity) :View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
