/*
 * Reloads the approval list through the activity's presenter; nothing happens while the presenter
 * is null.
 */
package app.im.ui.activity

import android.view.View

class ApprovalReloadClickListener(val activity: ApprovalNotificationActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.presenter?.loadApprovals()
    }
}
