/*
 * Receives the resolved path of a picked file and queues its uri on the current upload presenter.
 */
package app.im.ui.activity

import ak.im.R
import android.net.Uri
import io.reactivex.functions.Consumer

internal class WorkflowUploadConsumer<T>(private val activity: WorkflowApplyActivity,
                                        private val uri: Uri) : Consumer<String> {

    override fun accept(uPath: String) {
        // For doc-approval-and-signature workflows, a non-PDF path is rejected with a toast and
        // nothing is queued. No task is added when there is no current upload presenter.
        if (activity.mPresenter.currentWorkflow.isDocApprovalAndSignature) {
            if (!activity.mPresenter.checkIsPDFFile(uPath)) {
                activity.iBaseActivity.showToast(R.string.must_be_pdf)
                return
            }
        }
        val presenter = activity.mPresenter.currentUploadPresenter()
        presenter?.addOneUploadFileTask(uri)
    }
}
