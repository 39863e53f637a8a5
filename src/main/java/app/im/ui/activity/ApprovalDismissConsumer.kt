/*
 * Closes the progress dialog on ApprovalDetailsActivity when an Rx stream emits its Unit value.
 */
package app.im.ui.activity

import io.reactivex.functions.Consumer

class ApprovalDismissConsumer(private val activity: ApprovalDetailsActivity) : Consumer<Unit> {

    override fun accept(it: Unit?) {
        activity.iBaseActivity.dismissPGDialog()
    }
}
