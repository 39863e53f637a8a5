/*
 * Inserts itself between the window's decor view and the screen's content, then lets a
 * ViewDragHelper drag that content from the left edge. While enabled, touch events go to the
 * helper; on release the content settles either fully right or back to 0. computeScroll drives
 * that animation frame by frame, and reaching the full width finishes the activity with no
 * transition. Edge touches are also reported to every SwipeListener.
 */
package app.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a screen's content: a drag from the left edge slides the content to the right, and past a
 * third of the width (or on a fling) the screen finishes.
 */
public class SwipeBackLayout extends FrameLayout {
    public interface SwipeListener {
        void onEdgeTouch();
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private Activity activity;
    private View content;
    private boolean enable = true;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    /**
     * Moves the activity's content into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // Call this once the content exists, since the decor's first child is taken as the
        // content. The drag callbacks later call finish on this activity, so it must be attached
        // before any drag.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    public void scrollToFinishActivity() {
        // Slides the content fully to the right, which triggers the finish in
        // onViewPositionChanged.
        dragHelper.smoothSlideViewTo(content, getWidth(), 0);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enable && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        // true means the slide is still moving, so another frame is requested.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the content can be captured, and only when the pointer went down on the left
            // edge.
            return enable && child == content && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            for (SwipeListener listener : listeners) {
                listener.onEdgeTouch();
            }
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A drag range of zero stops the helper from capturing the view while the gesture is
            // disabled.
            return enable ? getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the content between 0 and the width. For a 1080 px width, -30 becomes 0 and
            // 1200 becomes 1080.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // The isFinishing check stops finish from running again as later positions arrive at
            // the same edge.
            if (left >= getWidth() && !activity.isFinishing()) {
                activity.finish();
                // No exit animation is played, since the content has already slid away.
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Any rightward speed, or a release past a third of the width, finishes the screen.
            // For a 1080 px width, left 400 settles at 1080, while left 300 with no speed returns
            // to 0.
            int left = xvel > 0 || releasedChild.getLeft() > getWidth() / 3 ? getWidth() : 0;
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }
    }
}
