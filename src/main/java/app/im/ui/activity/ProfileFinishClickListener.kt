/*
 * Closes the profile activity on click, whichever view fired.
 */
package app.im.ui.activity

import android.view.View

class ProfileFinishClickListener(private val activity:ProfileActivity):View.OnClickListener {
    override fun onClick(view: View?) {
        activity.finish()
    }
}
