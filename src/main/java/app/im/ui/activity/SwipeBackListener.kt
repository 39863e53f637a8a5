/*
 * Reacts only to the edge touch: it makes the helper's activity translucent through
 * CapacityFormatter before the drag moves it.
 */
package app.im.ui.activity

import app.ui.view.CapacityFormatter
import app.ui.view.SwipeBackLayout

/**
 * When a swipe starts at the edge, the screen turns translucent so the one beneath shows through.
 */
class SwipeBackListener(private val helper: SlideBaseActivity.SBHelper) : SwipeBackLayout.SwipeListener {
    override fun onEdgeTouch() {
        CapacityFormatter.convertActivityToTranslucent(helper.mActivity)
    }
}
