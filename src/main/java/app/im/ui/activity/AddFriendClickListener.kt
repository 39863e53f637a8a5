/*
 * Click handler that reads the User from the tapped view's tag, records it on the activity, then
 * adds that user as a friend.
 */
package app.im.ui.activity

import ak.im.module.User
import ak.im.utils.ChatUtils

import android.view.View

class AddFriendClickListener(private val activity: AddPhoneActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val user = v.tag as User
        activity.user = user
        ChatUtils.addFriend(user, activity)
    }
}
