/*
 * Closes the notification details screen when the view is clicked.
 */
package app.im.ui.activity

import android.view.View

class NotificationCloseClickListener(private val activity: NotificationDetailsActivity) :View.OnClickListener{
    override fun onClick(v: View?) {
        activity.finish()
    }
}
