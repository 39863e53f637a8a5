/*
 * One timestamp is shared by every caller, so a tap on any guarded control counts against the last
 * tap on any other.
 */
package ak.im.utils;

/**
 * Guards against a second tap right after the first.
 */
public final class ClickUtils {
    private static long lastClick;

    private ClickUtils() {
    }

    /** true when the last tap was less than half a second ago. */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClick < 500;
        // The timestamp is stored even for a fast tap, so taps 300 ms apart keep answering true;
        // the first call compares against 0 and answers false.
        lastClick = now;
        return fast;
    }
}
