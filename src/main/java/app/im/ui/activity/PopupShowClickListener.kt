package app.im.ui.activity

import ak.im.R.id as IdRes2
import ak.im.R.style as StyleRes

import android.view.View
import android.widget.RelativeLayout

class PopupShowClickListener(private val activity: ImageGridViewActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // The style is set before showing so that it applies to this show. popupWindow must
        // already exist.
        activity.popupWindow!!.setAnimationStyle(StyleRes.anim_popup_dir)
        activity.popupWindow!!.showAsDropDown(activity.findViewById<RelativeLayout>(IdRes2.bottomLayout), 0, 0)
    }
}
