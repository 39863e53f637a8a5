/*
 * Dismisses the host's alert dialog when the view is clicked.
 */
package app.im.ui.activity

import android.view.View

class DismissDialogClickListener(private val host:AlertDialogHost) :View.OnClickListener{
    override fun onClick(v: View?) {
        host.dismissAlertDialog()
    }
}
