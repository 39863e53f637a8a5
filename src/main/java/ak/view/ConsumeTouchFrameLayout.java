/*
 * A FrameLayout whose onTouchEvent, reached only when no child took the touch, claims that touch
 * while consume is true, which is the default, so the gesture ends here. consumeTouchEvent(false)
 * restores FrameLayout's own handling.
 */
package ak.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * While consuming, touches that its children leave are swallowed here instead of reaching the
 * views beneath.
 */
public class ConsumeTouchFrameLayout extends FrameLayout {
    private boolean consume = true;

    public ConsumeTouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void consumeTouchEvent(boolean consume) {
        this.consume = consume;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return consume || super.onTouchEvent(event);
    }
}
