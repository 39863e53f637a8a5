/*
 * Routes the keyboard's Done action on the phone-change screen to the activity's verify step.
 */
package app.im.ui.activity

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class ChangePhoneEditorActionListener(private val activity: ChangePhoneActivity) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true marks the Done event as consumed; any other action id returns false so
        // default handling goes on.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.doVerify(v)
            true
        } else
            false
    }
}
