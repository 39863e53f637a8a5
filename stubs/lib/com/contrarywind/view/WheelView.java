// Stand-in for the contrarywind WheelView library (not served): a wheel that shows its current item;
// a tap turns it one item on (as a flick would), wrapping round, and tells the listener.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends TextView {
    private WheelAdapter adapter;
    private int currentItem;
    private OnItemSelectedListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (adapter == null || adapter.getItemsCount() == 0) return;
            setCurrentItem((currentItem + 1) % adapter.getItemsCount());
            if (listener != null) listener.onItemSelected(currentItem);
        });
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        show();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        show();
    }

    /**
     * Colours all the text of the view; in the library this sets only the centre item's colour,
     * the other items keeping their own.
     */
    public void setTextColorCenter(int color) {
        setTextColor(color);
    }

    public void setLineSpacingMultiplier(float multiplier) {
        setLineSpacing(0, multiplier);
    }

    /** Only the current item shows here. */
    public void setItemsVisible(int count) {
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void show() {
        setText(adapter == null || currentItem >= adapter.getItemsCount() ? "" : String.valueOf(adapter.getItem(currentItem)));
    }
}
