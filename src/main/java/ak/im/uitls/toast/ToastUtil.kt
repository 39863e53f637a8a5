/*
 * Lets any thread show a toast with one call; the duration goes straight to Toast.makeText.
 */
package ak.im.uitls.toast

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtil {
    /** Shows the toast on the main thread, whichever thread asks. */
    @JvmStatic
    fun showToast(context: Context, message: String?, duration: Int) {
        // Always posts, even from the main thread, so the toast appears after the current
        // main-thread work returns.
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, message, duration).show() }
    }
}
