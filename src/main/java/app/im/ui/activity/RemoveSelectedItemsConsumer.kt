/*
 * Completes a folder removal. After the Rx work hands back the items to drop, it removes them from
 * the adapter, leaves select mode and closes the progress dialog.
 */
package app.im.ui.activity

import ak.im.module.FileItem
import app.ui.view.FolderAdapter

import io.reactivex.functions.Consumer

class RemoveSelectedItemsConsumer(private val adapterHolder: FolderAdapter,
                                      private val presenter: FolderPresenter) : Consumer<ArrayList<FileItem>> {

        override fun accept(willRemove: ArrayList<FileItem>) {
            adapterHolder.removeSelectedItems(willRemove)
            presenter.holder.activity.exitSelectMode()
            presenter.holder.activity.iBaseActivity.dismissPGDialog()
        }
    }
