package app.im.ui.activity

import android.view.MotionEvent
import android.view.View

class ReviewEditTouchListener(val activity:LaunchReviewActivity) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Let a long subject field scroll by itself instead of its scrolling parent
        if (activity.mEditReviewSubject.getLineCount() > 5) {
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> v.getParent().requestDisallowInterceptTouchEvent(true)
                // Lifting a secondary pointer hands scrolling back to the parent.
                MotionEvent.ACTION_POINTER_UP -> v.getParent().requestDisallowInterceptTouchEvent(false)
            }
        }
        // Returns false so the edit text still handles the touch itself.
        return false
    }
}
