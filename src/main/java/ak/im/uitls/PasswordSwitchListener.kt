/*
 * On each click, swaps the field's transformation between masked and plain and mirrors the new
 * state in the switch's selected flag.
 */
package ak.im.uitls

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView

/**
 * Shows the password typed, or hides it again; the switch is selected while it shows.
 */
class PasswordSwitchListener(private val passwordInput: EditText, private val displayHideSwitch: ImageView) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any transformation other than password masking counts as shown, so a field that starts
        // with none is masked on the first click.
        val shown = passwordInput.transformationMethod !is PasswordTransformationMethod
        passwordInput.transformationMethod = if (shown) PasswordTransformationMethod.getInstance() else HideReturnsTransformationMethod.getInstance()
        displayHideSwitch.isSelected = !shown
        // Puts the cursor back at the end of the text after the swap.
        passwordInput.setSelection(passwordInput.text.length)
    }
}
