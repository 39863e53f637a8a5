/*
 * Accepts an approval notice when its view is clicked, choosing the path by the notice's workflow
 * definition.
 */
package app.im.ui.activity

import ak.im.module.IMMessage
import ak.im.sdk.manager.WorkflowManager
import android.view.View

class ApprovalAcceptClickListener(val activity: ApprovalNotificationActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // The clicked view's tag must hold an ApprovalNoticeInfo; any other tag makes this cast
        // throw.
        var info = v.tag as IMMessage.ApprovalNoticeInfo<*>
        info?.let {
            val baseWorkflow = WorkflowManager.ApprovalLoader.getInstance().getBaseWorkflowById(info.workflowdefineid)
            // Branches are tried in order. Doc-approval-with-signature workflows open the details
            // screen. is61Suo workflows are accepted directly through the loader, using an empty
            // id when workflowid is null. Any other known workflow goes through the activity. An
            // unknown definition id does nothing.
            if (null != baseWorkflow && baseWorkflow.isDocApprovalAndSignature()) {
                activity.toApprovalDetailsActivity(info)
            } else if(null != baseWorkflow && baseWorkflow.is61Suo()) {
                WorkflowManager.ApprovalLoader.getInstance().doOperateForApproval(info?.workflowid?:"","accept",activity?.iBaseActivity,false)
            }else if (null != baseWorkflow) {
                activity.operateApproval(v, "accept")
            }
        }
    }
}
