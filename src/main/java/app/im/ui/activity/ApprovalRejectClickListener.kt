/*
 * Rejects an approval notice when its view is clicked, choosing the path by the notice's workflow.
 */
package app.im.ui.activity

import ak.im.module.IMMessage
import ak.im.sdk.manager.WorkflowManager
import android.view.View

class ApprovalRejectClickListener(val activity: ApprovalNotificationActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        var info = v.tag as IMMessage.ApprovalNoticeInfo<*>
        info?.let {
           val baseWorkflow = WorkflowManager.ApprovalLoader.getInstance().getBaseWorkflowById(info.workflowdefineid)
            // is61Suo workflows are rejected directly through the loader. Every other case,
            // including an unknown definition id, goes through the activity's operateApproval with
            // "reject".
            if(baseWorkflow != null && baseWorkflow.is61Suo()) {
                WorkflowManager.ApprovalLoader.getInstance().doOperateForApproval(info?.workflowid?:"","reject",activity.iBaseActivity,false)
            } else {
                activity.operateApproval(v, "reject")
            }
        }
    }

}
