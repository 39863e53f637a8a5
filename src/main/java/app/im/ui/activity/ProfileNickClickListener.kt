/*
 * Opens UserInfoModActivity for a result with request code 27, passing the user's weChatNick, or
 * null when there is no user.
 */
package app.im.ui.activity

import android.view.View

internal class ProfileNickClickListener(private val activity: ProfileActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        UserInfoModActivity.startForResult(this.activity, 27, this.activity.user?.weChatNick)
    }
}
