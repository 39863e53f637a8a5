/*
 * Key handler that runs an enterprise search when Enter is pressed.
 */
package app.im.ui.activity

import android.view.KeyEvent
import android.view.View

class ChooseEnterpriseKeyListener(private val activity: ChooseEnterpriseActivity) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only Enter's key-down searches and consumes the event, so the key-up does not search
        // again; other keys pass through.
        return if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            activity.searchEnterprise()
            true
        } else {
            false
        }
    }
}
