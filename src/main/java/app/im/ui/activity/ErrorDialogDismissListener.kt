/*
 * Click listener that dismisses the host's alert dialog through AlertDialogHost.
 */
package app.im.ui.activity

import android.view.View

/**
 * 对话框关闭监听器
 */
internal class ErrorDialogDismissListener(private val dialogHost: AlertDialogHost) : View.OnClickListener {

    override fun onClick(v: View) {
        dialogHost.dismissAlertDialog()
    }
}
