/*
 * Contract for a list of ApprovalAttachmentBean attachments: callers add and remove items, push
 * upload progress, register click listeners for adding, opening, removing and downloading files,
 * and read the list back.
 */
package ak.im.ui.view.contract

import ak.presenter.UploadPresenter
import ak.im.module.ApprovalAttachmentBean

import android.view.View

interface AttachmentListView {
    fun addOneItem(bean: ApprovalAttachmentBean)

    fun addAddFileClickListener(onClickListener: View.OnClickListener)

    fun addFileClickListener(onClickListener: View.OnClickListener)

    fun updateProgress(bean: ApprovalAttachmentBean)

    fun getList(): List<ApprovalAttachmentBean>

    fun getRealCount(): Int

    fun addRemoveClickListener(onClickListener: View.OnClickListener)

    fun removeOneItem(bean: ApprovalAttachmentBean)

    /**
     * Nullable, so callers must handle a view without an upload presenter.
     */
    fun returnUploadPresenter(): UploadPresenter?

    fun setDownloadClick(onClickListener: View.OnClickListener)

    fun isAttachInList(attach: String): Boolean
}
