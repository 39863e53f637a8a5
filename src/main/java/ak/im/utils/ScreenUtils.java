/*
 * Reads the screen width and height in pixels from the app's display metrics on every call, so the
 * values follow the current configuration.
 */
package ak.im.utils;

import ak.im.AppContext;

/** The screen's size in pixels. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int screenWidth() {
        return AppContext.get().getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return AppContext.get().getResources().getDisplayMetrics().heightPixels;
    }
}
