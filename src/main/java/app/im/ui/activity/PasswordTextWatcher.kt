/*
 * Clears the password error tip on every edit and enables the next-step button only while the
 * field is non-empty.
 */
package app.im.ui.activity

import ak.im.R
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

class PasswordTextWatcher(val activity:InputPasswordActivity):TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        activity.showErrorTip("")

        s?.let {
            // The length counts spaces, so a field holding only spaces still enables the button.
            activity.findViewById<Button>(R.id.nextStep).isEnabled =it.length > 0
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
