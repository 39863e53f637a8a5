/*
 * Opens UserInfoModActivity for a result with request code 30, passing the current user's
 * whatsAppId, or null when there is no user.
 */
package app.im.ui.activity

import android.view.View

class WhatsAppClickListener(private val activity: ProfileActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val user = activity.user
        UserInfoModActivity.startForResult(activity, 30, user?.whatsAppId)
    }

}
