/*
 * Back-key handler that removes the given view group from the layout.
 */
package app.im.ui.activity

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class RemoveViewOnBackKeyListener (private val layout: LinearLayout,
                                   private val group: ViewGroup) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the back key-down is consumed; the back key-up and all other keys return false and
        // reach normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                this.layout.removeView(this.group)
                return true
            }
        }
        return false
    }
}
