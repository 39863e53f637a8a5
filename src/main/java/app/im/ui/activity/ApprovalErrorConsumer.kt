/*
 * Rx error handler for the approval screen that only closes its progress dialog and drops the
 * throwable.
 */
package app.im.ui.activity

import io.reactivex.functions.Consumer

class ApprovalErrorConsumer(private val activity: ApprovalDetailsActivity) : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        activity.iBaseActivity.dismissPGDialog()
    }
}
