/*
 * Opens the image grid's directory popup with its animation style, anchored below bottomLayout;
 * popupWindow must be set before a click or the !! throws.
 */
package app.im.ui.activity

import ak.im.R

import android.view.View
import android.widget.RelativeLayout

class PopupShowClickListener(private val activity: ImageGridViewActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.popupWindow!!.setAnimationStyle(R.style.anim_popup_dir)
        activity.popupWindow!!.showAsDropDown(activity.findViewById<RelativeLayout>(R.id.bottomLayout), 0, 0)
    }
}
