// Stand-in for the AndroidAutoSize library (not served): the app never adapts screen density here,
// so there is nothing to cancel.
package me.jessyan.autosize;

import android.app.Activity;

public final class AutoSize {
    private AutoSize() {
    }

    public static void cancelAdapt(Activity activity) {
    }
}
