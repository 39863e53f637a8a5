/*
 * Turns the keyboard's Next action in the password field into a click on the next-step button.
 */
package app.im.ui.activity

import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent
import ak.im.R
import android.view.inputmethod.EditorInfo
import android.widget.Button
import io.reactivex.functions.Consumer

class PasswordEditorActionConsumer<T>(val activity:InputPasswordActivity):Consumer<TextViewEditorActionEvent> {
    override fun accept(t: TextViewEditorActionEvent) {
        // Other editor actions are ignored. performClick runs whatever listener the button has,
        // just as a tap would.
        if(t.actionId() == EditorInfo.IME_ACTION_NEXT) {
            (activity.findViewById<Button>(R.id.nextStep)).performClick()
        }
    }
}
