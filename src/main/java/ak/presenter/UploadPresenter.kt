package ak.presenter

import android.net.Uri

/**
 * Uploads the files picked for a form, one after the other.
 */
interface UploadPresenter {
    fun addOneUploadFileTask(uri: Uri)
}
