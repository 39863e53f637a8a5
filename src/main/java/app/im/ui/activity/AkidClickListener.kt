/*
 * Forwards any click to the profile screen's ll_akid row, so that row's own click handling runs.
 */
package app.im.ui.activity

import ak.im.R

import android.view.View
import android.widget.LinearLayout

internal class AkidClickListener(private val activity: ProfileActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.findViewById<LinearLayout>(R.id.ll_akid)?.performClick()
    }
}
