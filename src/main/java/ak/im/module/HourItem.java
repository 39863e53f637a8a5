/*
 * Holds one hour and minute for the date wheel; toString pads both to two digits, so hour 9 and
 * minute 5 show as "09:05".
 */
package ak.im.module;

/**
 * A time of day of the date wheel.
 */
public class HourItem {
    private final int hour;
    private final int minute;

    public HourItem(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() { return hour; }

    public int getMinute() { return minute; }

    @Override
    public String toString() {
        return String.format("%02d:%02d", hour, minute);
    }
}
