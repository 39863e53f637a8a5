/*
 * Click handler that closes the host's alert dialog; the clicked view is ignored and may be null.
 */
package app.im.ui.activity

import android.view.View

class AlertDismissCancelClickListener(val dialog:AlertDialogHost):View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismissAlertDialog()
    }

}
