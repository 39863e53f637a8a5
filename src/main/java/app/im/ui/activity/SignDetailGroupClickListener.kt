/*
 * Calls signIn with the activity's groupName and false when the view is clicked.
 */
package app.im.ui.activity

import android.view.View

internal class SignDetailGroupClickListener(private val activity: SignDetailActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.signIn(activity.groupName, false)
    }
}
