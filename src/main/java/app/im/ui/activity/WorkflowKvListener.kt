/*
 * Forwards the value of the submit_signature_area key from IPC to the workflow presenter; other
 * keys are ignored.
 */
package app.im.ui.activity

import app.comm.IpcHandler

class WorkflowKvListener(private val activity: WorkflowApplyActivity) : IpcHandler {

    override fun handleKV(k: String, v: String) {
        if ("submit_signature_area" == k) {
            activity.mPresenter.handlePickedAreaData(v)
        }
    }
}
