/*
 * Closes InviteCodeActivity's full-window dialog when the cancel button is clicked.
 */
package app.im.ui.activity

import android.view.View

internal class InviteCodeCancelClickListener(private val activity: InviteCodeActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Same action as InviteCodeDismissListener, but the view must be non-null.
        activity.iBaseActivity.dismissFullWindowDialog()
    }
}
