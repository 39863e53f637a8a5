/*
 * Two unrelated static helpers: one makes an activity translucent, the other formats a byte count
 * through FileUtils.longSizeToStr.
 */
package app.ui.view;

import android.app.Activity;
import android.os.Build;

public class CapacityFormatter {
    /**
     * Lets the screen beneath show through while this one is swiped away.
     */
    public static void convertActivityToTranslucent(Activity activity) {
        // Activity.setTranslucent is public only from API 30 (R); on older versions nothing
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
    }

    /**
     * A capacity in bytes as people read it.
     */
    public static String getShowCapacity(long size) {
        return ak.im.utils.FileUtils.longSizeToStr(size);
    }
}
