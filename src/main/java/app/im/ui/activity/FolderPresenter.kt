/*
 * Runs a folder archive's unpacking and the deletion of picked files on an IO thread, with a wait
 * dialog shown meanwhile, and hands results back to FolderPreviewActivity on the main thread.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.ChatMessage
import ak.im.module.FileItem
import ak.im.utils.ChatUtils
import ak.im.utils.FileUtils
import app.ui.view.FolderAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException

/** Unpacks a message's folder archive and lists it; removes the files picked from the unpacked folder. */
class FolderPresenter(activity: FolderPreviewActivity) {
    class Holder(val activity: FolderPreviewActivity)

    val holder = Holder(activity)

    fun load(message: ChatMessage) {
        holder.activity.iBaseActivity.showPGDialog(R.string.please_wait)
        Observable.fromCallable {
            // A non-zero unpack result becomes an error, so the error handler runs instead of
            // showItems.
            if (ChatUtils.unzipFolderArchive(message) != 0) throw IOException("not unpacked")
            ChatUtils.listFolderItem(message)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                holder.activity.showItems(it)
                holder.activity.iBaseActivity.dismissPGDialog()
            }, DismissDialogErrorHandler<Any>(holder.activity))
    }

    fun removeSelected(adapter: FolderAdapter) {
        holder.activity.iBaseActivity.showPGDialog(R.string.please_wait)
        // Copied before the background work starts, so ticks changed meanwhile don't alter what is
        // deleted and then passed to RemoveSelectedItemsConsumer.
        val willRemove = ArrayList<FileItem>(adapter.selected)
        Observable.fromCallable {
            willRemove.forEach { FileUtils.deleteFile(it.path) }
            willRemove
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(RemoveSelectedItemsConsumer(adapter, this), PgErrorConsumer(this))
    }
}
