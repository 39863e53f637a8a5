/*
 * Toggles the login screen between category 1 and 2 from the switch dialog: it closes the dialog,
 * updates both the presenter and the activity, then resets the account field.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.AppConfigManager
import app.ui.view.ClearEditText

import android.view.View
import android.widget.EditText

class LoginCategoryToggleListener(private val switchListener: LoginSwitchClickListener) : View.OnClickListener {

    override fun onClick(v: View) {
        //dismiss dialog before select category
        switchListener.activity.iBaseActivity.dismissFullWindowDialog()

        // Moving to category 2 clears the account input; moving back to category 1 refills it with
        // the phone stored in AppConfigManager.
        if (switchListener.activity.loginPresenter!!.loginCategory == 1) {
            switchListener.activity.loginPresenter!!.selectLoginCategory(2)
            switchListener.activity.selectLoginCategory(2)
            val accountInput = switchListener.activity.findViewById<ClearEditText>(R.id.accountInput)
            accountInput?.setText(null)
        } else {
            switchListener.activity.loginPresenter!!.selectLoginCategory(1)
            switchListener.activity.selectLoginCategory(1)
            val accountInput = switchListener.activity.findViewById<ClearEditText>(R.id.accountInput)
            accountInput.setText(AppConfigManager.getInstance().phone)
        }
        //set cursor to end
        val accountInput = switchListener.activity.findViewById<EditText>(R.id.accountInput)
        accountInput!!.setSelection(accountInput.text!!.length)
    }
}
