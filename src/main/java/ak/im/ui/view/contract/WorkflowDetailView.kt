/*
 * Contract for a workflow detail page that supplies the workflow id and type and shows status,
 * custom and CC items, and attachments.
 */
package ak.im.ui.view.contract

import app.im.ui.activity.IBaseActivity
import ak.im.module.WorkflowResponse

import com.google.gson.internal.LinkedTreeMap

interface WorkflowDetailView {

    fun getWorkFlowId(): String

    fun getType(): String

    fun initWorkflow(workId: String)

    fun setStatusText(status: String)

    fun getIBaseActivity(): IBaseActivity

    fun closePage()

    fun showExpediteError(msg: String)

    fun showNotifySuccess()

    fun showCC(it: WorkflowResponse.ApprovalCustomItem<*>)

    fun showStatusImage(icon: Int)

    fun showProposerLayout()

    fun showApprovalLayout()

    fun showCustomView(it: WorkflowResponse.ApprovalCustomItem<*>)

    /**
     * icon holds attachment entries as Gson LinkedTreeMap objects, so fields are read by key, and
     * it may be null.
     */
    fun handleAttach(name: String, icon: List<LinkedTreeMap<String, Any>>?)

    fun showEmptyView()
}
