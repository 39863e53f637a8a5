// Stand-in for the haibin CalendarView library (not served): shows one month as a plain list of its
// days, the marked (scheme) days in brackets, e.g. "1 2 [3] 4 …"; starts at today's month.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends TextView {
    private final java.util.Calendar today = java.util.Calendar.getInstance();
    private final java.util.Calendar shown = java.util.Calendar.getInstance();
    private Map<String, Calendar> scheme = new HashMap<>();

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shown.set(java.util.Calendar.DAY_OF_MONTH, 1);
        draw();
    }

    public int getCurYear() { return today.get(java.util.Calendar.YEAR); }
    public int getCurMonth() { return today.get(java.util.Calendar.MONTH) + 1; }
    public int getCurDay() { return today.get(java.util.Calendar.DAY_OF_MONTH); }

    public void setSchemeDate(Map<String, Calendar> dates) {
        scheme = new HashMap<>(dates);
        draw();
    }

    /** Swiping between months; a plain list has none. */
    public void setMonthViewScrollable(boolean scrollable) {
    }

    public void scrollToPre() {
        shown.add(java.util.Calendar.MONTH, -1);
        draw();
    }

    public void scrollToNext() {
        shown.add(java.util.Calendar.MONTH, 1);
        draw();
    }

    private void draw() {
        StringBuilder days = new StringBuilder();
        Calendar day = new Calendar();
        day.setYear(shown.get(java.util.Calendar.YEAR));
        day.setMonth(shown.get(java.util.Calendar.MONTH) + 1);
        for (int d = 1; d <= shown.getActualMaximum(java.util.Calendar.DAY_OF_MONTH); d++) {
            day.setDay(d);
            days.append(d == 1 ? "" : " ").append(scheme.containsKey(day.toString()) ? "[" + d + "]" : String.valueOf(d));
        }
        setText(days);
    }
}
