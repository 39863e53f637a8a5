/*
 * Formats and parses times as strings through SimpleDateFormat, always in Locale.US so digits and
 * separators stay ASCII whatever the device language. Each call makes its own formatter, because
 * SimpleDateFormat keeps mutable state that one shared instance would mix up across threads.
 */
package ak.im.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Now, in milliseconds.
     */
    public static long getRightTime() {
        // Reads the device clock directly; getCurDateStr goes through here.
        return System.currentTimeMillis();
    }

    /**
     * A time written yyyy-MM-dd HH:mm:ss; null when it is not one.
     */
    public static Date str2Date(String time) {
        try {
            // parse(String) reads from the start and may ignore text after the pattern; a
            // ParseException gives null instead of an error.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /**
     * The time as yyyy-MM-dd HH:mm:ss.SSS, for logs.
     */
    public static String getMillon(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }

    /**
     * The time as yyyy-MM-dd HH:mm:ss.
     */
    public static String getDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * The time in the given SimpleDateFormat pattern.
     */
    public static String getDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /**
     * The time as MM-dd HH:mm.
     */
    public static String getMDHM(long time) {
        // Reuses getDate with a pattern that drops the year and the seconds.
        return getDate(time, "MM-dd HH:mm");
    }

    /**
     * The date written in the pattern (SimpleDateFormat).
     */
    public static String date2Str(Date date, String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(date);
    }

    /** Now, in the given SimpleDateFormat pattern. */
    public static String getCurDateStr(String pattern) {
        return getDate(getRightTime(), pattern);
    }
}
