/*
 * Click handler that only closes the host's alert dialog and does nothing else.
 */
package app.im.ui.activity

import android.view.View

class AlertCancelClickListener(val dialog:AlertDialogHost):View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismissAlertDialog()
    }
}
