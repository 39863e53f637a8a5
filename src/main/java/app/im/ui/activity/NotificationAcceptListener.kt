/*
 * Reports the shown message as accepted to the callback; does nothing when the message or callback
 * is null.
 */
package app.im.ui.activity

import android.view.View

class NotificationAcceptListener(private val activity: NotificationDetailsActivity):View.OnClickListener {
    override fun onClick(v: View?) {
        if (activity.message!=null){
            activity.callback?.accept(activity.message!!)
        }
    }
}
