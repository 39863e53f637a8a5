/*
 * Calls setScrollTime with 1 on click, the counterpart of the back listener's -1.
 */
package app.im.ui.activity

import android.view.View

internal class SignDetailScrollForwardListener(private val activity: SignDetailActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.setScrollTime(1)
    }
}
