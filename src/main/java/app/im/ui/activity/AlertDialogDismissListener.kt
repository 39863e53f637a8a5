/*
 * Click listener that asks its AlertDialogHost to dismiss the alert dialog.
 */
package app.im.ui.activity

import android.view.View

internal class AlertDialogDismissListener(private val dialogHost: AlertDialogHost) : View.OnClickListener {

    override fun onClick(v: View) {
        dialogHost.dismissAlertDialog()
    }
}
