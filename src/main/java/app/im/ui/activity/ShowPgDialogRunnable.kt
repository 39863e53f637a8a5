/*
 * Shows the please-wait progress dialog on the owner's activity each time it runs.
 */
package app.im.ui.activity

import ak.im.R
class ShowPgDialogRunnable(private val owner: ErrorOwner) : Runnable {

    override fun run() {
        owner.activity.iBaseActivity.showPGDialog(R.string.please_wait)
    }
}
