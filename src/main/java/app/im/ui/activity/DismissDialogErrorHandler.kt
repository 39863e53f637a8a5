/*
 * RxJava error handler that only closes the folder preview's progress dialog; the error itself is
 * dropped.
 */
package app.im.ui.activity

import io.reactivex.functions.Consumer

internal class DismissDialogErrorHandler<T>(private val activity: FolderPreviewActivity) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        activity.iBaseActivity.dismissPGDialog()
    }
}
