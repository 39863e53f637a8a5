/*
 * Starts certificate installation from the text field when the keyboard sends Done or an Enter
 * key-down.
 */
package app.im.ui.activity

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

internal class CertManageEditorActionListener(private val activity: CertManageActivity) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // 软键盘完成键或回车键按下时执行安装
        if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            activity.install(v)
            // Returning true consumes the event. Any other action returns false, so default
            // handling proceeds.
            return true
        }
        return false
    }
}
