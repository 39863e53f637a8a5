/*
 * After each edit of the phone field, enables the next-step button when the input is non-empty and
 * clears the error tip.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.utils.ChatUtils
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

class PhoneTextWatcher(val activity:InputPhoneActivity):TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        val isChina = ChatUtils.isChina(activity.currentCountryCode)

        // For China codes, spaces are stripped first, so " " leaves the button disabled. For other
        // codes, any character enables it. A null Editable leaves the button unchanged in the
        // China branch but disables it otherwise.
        if (isChina) {
            s?.let {
                activity.findViewById<Button>(R.id.nextStep).isEnabled =it.toString().replace(" ","").length > 0
            }
        } else {
            activity.findViewById<Button>(R.id.nextStep).isEnabled =!(s == null || s.length == 0)
        }

        activity.showErrorTip("")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
