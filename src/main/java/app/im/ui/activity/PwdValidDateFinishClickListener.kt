/*
 * Closes the password-validity screen when clicked, with no further action.
 */
package app.im.ui.activity

import android.view.View

class PwdValidDateFinishClickListener(val activity:PwdValidDateActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()

    }
}
