/*
 * Opens user search prefilled with the phone number that was captured when this listener was
 * created.
 */
package app.im.ui.activity

import ak.im.utils.ChatUtils
import android.view.View

class SearchPhoneClickListener(val activity: AddPhoneActivity ,val phone:String) : View.OnClickListener {
    override fun onClick(v: View) {
        ChatUtils.startSearchActivity(activity, "user_search", true, phone)
    }
}
