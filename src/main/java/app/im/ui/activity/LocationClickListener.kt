/*
 * Forwards a click to the profile screen's location row by calling performClick on
 * layout_location, if that view exists.
 */
package app.im.ui.activity

import ak.im.R
import android.view.View
import android.widget.LinearLayout

class LocationClickListener(private val activity: ProfileActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val layout = activity.findViewById<LinearLayout>(R.id.layout_location)
        layout?.performClick()
    }
}
