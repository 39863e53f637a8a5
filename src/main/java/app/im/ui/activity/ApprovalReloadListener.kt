/*
 * Reloads the approval list through the presenter on a click, and skips the call while the
 * presenter is null.
 */
package app.im.ui.activity

import android.view.View

internal class ApprovalReloadListener(private val activity:ApprovalNotificationActivity):View.OnClickListener{
    override fun onClick(v: View?) {
        activity.presenter?.loadApprovals()
    }

}
