/*
 * Converts dp to pixels with the system display density.
 */
package ak.im.utils;

import android.content.res.Resources;

public class DensityUtils {
    public static int dip2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
