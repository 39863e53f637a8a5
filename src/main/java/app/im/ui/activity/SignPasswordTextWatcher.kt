/*
 * Caps the sign password field at 20 characters and warns with a toast when input goes over. The
 * timestamps shared on SignSettingActivity keep over-limit edits that come quickly one after
 * another from each raising a toast.
 */
package app.im.ui.activity

import ak.im.R
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class SignPasswordTextWatcher(private val activity: SignSettingActivity):TextWatcher {
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val signEdit=activity.findViewById<EditText>(R.id.sign_password_edit)
        val signText=signEdit.text.toString()
        val charSize=signText.length
        if (charSize>20){
            // The first over-limit edit, while oldTime is 0, toasts at once. Later ones compare
            // with the previous over-limit edit: after one at 1000 ms, an edit at 1500 ms stays
            // silent (500 ms) and one at 2400 ms toasts (900 ms).
            if (SignSettingActivity.oldTime==0L){
                SignSettingActivity.oldTime=System.currentTimeMillis()
                activity.iBaseActivity.showToast(activity.getString(R.string.sign_setting_message))
            }else {
                SignSettingActivity.oldTime=SignSettingActivity.newTime
            }
            SignSettingActivity.newTime=System.currentTimeMillis()
            if (SignSettingActivity.newTime-SignSettingActivity.oldTime>=800) {
                activity.iBaseActivity.showToast(activity.getString(R.string.sign_setting_message))
            }
            val signEditText=activity.findViewById<EditText>(R.id.sign_password_edit)
            // This setText fires the watcher again, but the text is now 20 characters long and
            // fails the length check, so the recursion stops.
            signEditText.setText(signEditText.text.toString().substring(0,20))
            signEditText.setSelection(signEditText.text.length)
        }
    }

}
