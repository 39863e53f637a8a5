/*
 * Closes the alert dialog, then opens the security settings screen from the host's activity.
 */
package app.im.ui.activity

import app.ui.activity.settings.SecuritySettingActivity
import android.content.Intent
import android.view.View

class SecuritySettingClickListener(val dialog:AlertDialogHost):View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismissAlertDialog()

        val intent = Intent()
        // The intent is built with the host's context, but it is started through the host's
        // activity.
        intent.setClass(dialog.getContext(), SecuritySettingActivity::class.java)
        dialog.getActivity().startActivity(intent)
    }
}
