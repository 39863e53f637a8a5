// Stand-in for the haibin CalendarView library (not served): one day of the calendar.
package com.haibin.calendarview;

public class Calendar {
    private int year;
    private int month; // 1-based
    private int day;

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }

    /** yyyyMMdd, the key of a marked day. */
    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%04d%02d%02d", year, month, day);
    }
}
