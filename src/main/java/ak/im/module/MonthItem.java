/*
 * Names one month of the date wheel. toString adds one to the zero-based month, so month 0 prints
 * as "<year>-1" and month 11 as "<year>-12".
 */
package ak.im.module;

/**
 * A month of the date wheel (month 0-11, as Calendar counts; day 1).
 */
public class MonthItem {
    private int year;
    private int month;
    /**
     * No setter or constructor changes day, so getDay always returns 1.
     */
    private int day = 1;

    public MonthItem(int year, int month) {
        this.year = year;
        this.month = month;
    }

    public int getYear() { return year; }

    public int getMonth() { return month; }

    public int getDay() { return day; }

    @Override
    public String toString() {
        return year + "-" + (month + 1);
    }
}
