/*
 * Runs when the launch slide-out animation ends. It hides the root layout and clears the animating
 * flag, then sends a logged-in user to the main screen and anyone else through the activity's
 * normalOperation.
 */
package app.im.ui.activity

import ak.application.AKApplication
import ak.view.ViewUtils
import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class LaunchAnimatorEndListener(private val parent:StartButtonClickListener) :AnimatorListenerAdapter(){
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        ViewUtils.gone(parent.pageListener.activity.rootLayout)
        parent.pageListener.activity.isAnimating = false
        if (AKApplication.isAppHadLogin()){
            parent.pageListener.activity.goToMain()
        }else{
            parent.pageListener.activity.normalOperation()
        }
    }
}
