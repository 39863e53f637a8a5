/*
 * A SwitchCompat that remembers its change listener, so the listener can be detached around a
 * programmatic setChecked and then put back. setCheckedImmediately instead keeps the listener and
 * skips the thumb animation.
 */
package ak.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The app's on/off switch; the code can set it without telling its listener.
 */
public class AKSwitchBtn extends SwitchCompat {
    private CompoundButton.OnCheckedChangeListener listener;

    public AKSwitchBtn(Context context) {
        super(context);
    }

    public AKSwitchBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Kept here because CompoundButton offers no getter for the listener, and
        // setCheckedImmediatelyNoEvent needs it to restore the listener.
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedImmediatelyNoEvent(boolean checked) {
        // With the listener detached, setChecked fires no callback. The switch still animates,
        // since its drawables are not jumped here.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets it at once, without the sliding animation.
     */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }
}
