/*
 * Rx error handler for FolderPresenter work that only closes the progress dialog and ignores the
 * throwable.
 */
package app.im.ui.activity

import io.reactivex.functions.Consumer

class PgErrorConsumer(private val presenter: FolderPresenter) : Consumer<Throwable> {

        override fun accept(it: Throwable?) {
            presenter.holder.activity.iBaseActivity.dismissPGDialog()
        }
    }
