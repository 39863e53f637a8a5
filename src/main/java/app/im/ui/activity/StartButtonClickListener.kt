/*
 * Slides the launcher root layout up by its full height over 500 ms; rootLayout must be non-null.
 * When the animation ends, LaunchAnimatorEndListener hides the layout and moves on.
 */
package app.im.ui.activity

import android.animation.ObjectAnimator
import android.view.View

class StartButtonClickListener(val pageListener:AKeyPageChangeListener) :View.OnClickListener{
    override fun onClick(v: View?) {
        pageListener.activity.rootLayout?.consumeTouchEvent(false)
        val anim=ObjectAnimator.ofFloat(pageListener.activity.rootLayout,
                "translationY",
                0f, (-(pageListener.activity.rootLayout!!.height)).toFloat())
        anim.addListener(LaunchAnimatorEndListener(this))
        anim.setDuration(500).start()
    }
}
