/*
 * Caps a ListView's height at four fifths of the display height, while still letting it shrink to
 * fit fewer rows.
 */
package app.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * A list that grows with its rows up to four fifths of the screen's height, then scrolls.
 */
public class MaxHeightListView extends ListView {
    public MaxHeightListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = getResources().getDisplayMetrics().heightPixels * 4 / 5;
        // AT_MOST replaces the parent's height spec, so this cap is the only limit. For example, a
        // 2400 px display gives a 1920 px cap.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST));
    }
}
