/*
 * Reloads the approval list through the activity's presenter on pull-to-refresh, and does nothing
 * while the presenter is null.
 */
package app.im.ui.activity

import com.baoyz.widget.PullRefreshLayout

internal class ApprovalRefreshListener(private val activity:ApprovalNotificationActivity):PullRefreshLayout.OnRefreshListener{
    override fun onRefresh() {
        activity.presenter?.loadApprovals()
    }

}
