/*
 * Opens the approval details screen for the notice held by the ChatMessage in the clicked view's
 * tag.
 */
package app.im.ui.activity

import ak.im.module.ChatMessage
import android.view.View

class ApprovalDetailClickListener(val activity: ApprovalNotificationActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        var chatMessage = v?.getTag() as ChatMessage
        var info = chatMessage.approvalNoticeInfo
        activity.toApprovalDetailsActivity(info)
    }

}
