/*
 * The value of one day cell in a date wheel: the day number, the year and month it belongs to, and
 * a Context, all set through setters.
 */
package ak.im.module;

import android.content.Context;

/**
 * A day of the date wheel, in the month currentYear/currentMonth.
 */
public class DayItem {
    private int day;
    private int currentYear;
    private int currentMonth;
    private Context context;

    public int getDay() { return day; }

    public void setDay(int day) { this.day = day; }

    public int getCurrentYear() { return currentYear; }

    public int getCurrentMonth() { return currentMonth; }

    public Context getContext() { return context; }

    public void setCurrentYear(int currentYear) { this.currentYear = currentYear; }

    public void setCurrentMonth(int currentMonth) { this.currentMonth = currentMonth; }

    public void setContext(Context context) { this.context = context; }

    @Override
    public String toString() {
        // Gives only the day, without padding or month, so 5 gives "5".
        return String.valueOf(day);
    }
}
