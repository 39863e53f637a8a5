package ak.im.ui.view.contract

import app.im.ui.activity.BaseActivity2

interface ReceiveMessageSettingView{
    fun getIBaseActivity(): BaseActivity2
    /**
     * Counterpart getter is isChecked4ReceiveMessage.
     */
    fun setCheckedImmediatelyNoEvent(isChecked: Boolean)
    fun isChecked4ReceiveMessage():Boolean
}
