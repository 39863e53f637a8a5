/*
 * Click handler that closes ApprovalNotificationActivity when its view is tapped.
 */
package app.im.ui.activity

import android.view.View

class ApprovalFinishListener(private val activity: ApprovalNotificationActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
