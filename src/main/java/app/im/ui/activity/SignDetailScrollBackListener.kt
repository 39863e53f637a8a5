/*
 * Calls setScrollTime with -1 on click; the forward listener passes 1.
 */
package app.im.ui.activity

import android.view.View

internal class SignDetailScrollBackListener(private val activity: SignDetailActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.setScrollTime(-1)
    }
}
