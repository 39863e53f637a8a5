package app.im.ui.activity

import android.view.View

class AlertButtonClickListener(val dialog:AlertDialogHost,val label:String,val hint:String, val listener:View.OnClickListener):View.OnClickListener {
    override fun onClick(v: View) {
        // Dismisses the host dialog, whichever button was clicked, then runs the button's action.
        dialog.dismissAlertDialog()
        listener.onClick(v)
    }
}
