/*
 * The contract for a form's attachments. Each picked Uri becomes an upload task, isAllowAddAttach
 * gates further picks, and getUploadedTransmissionBean returns what has finished, or null.
 */
package ak.presenter

import ak.im.module.ApprovalAttachmentBean
import android.net.Uri

/**
 * Uploads the files picked for a form, one after the other.
 */
interface UploadPresenter {
    fun addOneUploadFileTask(uri: Uri)

    /** Whether one more file may be added. */
    fun isAllowAddAttach(): Boolean

    /** Asks the system for a file of the MIME type (any when null); the pick comes back with request 13. */
    fun startPickFile(type: String?)

    /** The files uploaded so far. */
    fun getUploadedTransmissionBean(): List<ApprovalAttachmentBean>?
}
