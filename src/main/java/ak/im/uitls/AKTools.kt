/*
 * Password helpers: one wires a show/hide toggle to a password field, the other validates a
 * password and returns a string resource id naming the failure.
 */
package ak.im.uitls

import ak.im.R

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView

import java.util.regex.Pattern

class AKTools {

    companion object {

        @JvmStatic
        fun addClickListenerForPasswordSwitch(passwordInput:EditText,displayHideSwitch:ImageView){
            displayHideSwitch.setOnClickListener(PasswordSwitchListener(passwordInput,displayHideSwitch))
        }

        @JvmStatic
        fun checkAKPwd(pwd: String): Int {
            var result = -1
            if (TextUtils.isEmpty(pwd)) {
                return R.string.passwd_not_null
            }
            if (pwd.length > 30 || pwd.length < 8) {
                result = R.string.pwd_length_less
            }
            // Any character outside 0x21 to 0xFF, such as a space or a CJK character, is illegal.
            val p = Pattern.compile("[^\\x21-\\xff]", Pattern.CASE_INSENSITIVE)
            val m = p.matcher(pwd)
            if (m.find()) {
                result = R.string.pwd_contains_illegal_chars
            }
            val p2 = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE)
            val m2 = p2.matcher(pwd)

            var isInclue = m2.find()

            val p3 = Pattern.compile("[a-z]+", Pattern.CASE_INSENSITIVE)
            val m3 = p3.matcher(pwd)
            isInclue = isInclue and m3.find()
            if (!isInclue) {
                result = R.string.pwd_must_include_number_and_letter
            }
            return result
        }
    }

}
