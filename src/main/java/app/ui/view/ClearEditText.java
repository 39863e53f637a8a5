/*
 * Watches its own text: afterTextChanged shows the clear mark as the end drawable while there is
 * text and removes it when empty, and onTouchEvent treats a release over that drawable as a clear.
 */
package app.ui.view;

import ak.im.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An edit field with a clear mark at its end while it holds text; a tap on the mark empties it.
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher {
    private final Drawable clearMark;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearMark = ContextCompat.getDrawable(context, R.drawable.ic_clear);
        // setCompoundDrawables draws nothing without bounds, so the mark gets its intrinsic size
        // here.
        clearMark.setBounds(0, 0, clearMark.getIntrinsicWidth(), clearMark.getIntrinsicHeight());
        addTextChangedListener(this);
        // Text set from XML arrives before the watcher exists, so the mark is set once by hand.
        afterTextChanged(getText());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only on release and only while the mark shows; e.g. width 600, right padding 20 and a
        // mark 48 wide: an x above 532 clears.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clearMark.getIntrinsicWidth()) {
            setText("");
            // The release is consumed, so the normal edit handling does not also act on it.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void afterTextChanged(Editable s) {
        setCompoundDrawables(null, null, s == null || s.length() == 0 ? null : clearMark, null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
