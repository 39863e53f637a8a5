/*
 * Contract for approving or rejecting a workflow; it supplies the reason, next operator, operation
 * and workflow id.
 */
package ak.im.ui.view.contract

import app.im.ui.activity.IBaseActivity

interface WorkflowOperateView {
    fun showAgreeLayout()

    fun showRejectLayout()

    fun closePage()

    fun getIBaseActivity(): IBaseActivity

    fun getReason(): String

    fun getNextoperator(): String

    fun getOperate(): String

    fun getWorkFlowId(): String


}
