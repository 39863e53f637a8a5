/*
 * Error consumer for the password request that dismisses the activity's progress dialog when the
 * request fails.
 */
package app.im.ui.activity

import io.reactivex.functions.Consumer

class DismissDialogErrorConsumer(
        private val holder: PasswordNextClickListener,
        private val password: String) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        holder.activity.iBaseActivity.dismissPGDialog()
    }
}
