package app.im.ui.activity

import android.view.View

internal class InviteCodeDismissListener(private val activity: InviteCodeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Same action as InviteCodeCancelClickListener, but this one accepts a null view.
        activity.iBaseActivity.dismissFullWindowDialog()
    }
}
