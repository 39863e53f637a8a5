/*
 * Dismisses the host's dialog on click, and does nothing when no dialog is held.
 */
package app.im.ui.activity

import android.view.View

internal class DialogHolderDismissListener(private val dialogHost: AlertDialogHost) : View.OnClickListener {

    override fun onClick(v: View) {
        if (dialogHost.dialog != null) {
            dialogHost.dialog!!.dismiss()
        }
    }
}
