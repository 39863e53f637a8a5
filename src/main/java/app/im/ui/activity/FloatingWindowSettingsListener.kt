/*
 * On click, closes the host's alert dialog and then opens the floating window settings.
 */
package app.im.ui.activity

import android.view.View

internal class FloatingWindowSettingsListener(private val dialogHost: AlertDialogHost) : View.OnClickListener {

    override fun onClick(v: View) {
        dialogHost.dismissAlertDialog()
        dialogHost.gotoFloatingWindowSettings()
    }
}
