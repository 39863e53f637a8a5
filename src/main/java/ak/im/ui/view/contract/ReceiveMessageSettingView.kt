/*
 * Contract for a receive-message switch whose checked state can be read or set.
 */
package ak.im.ui.view.contract

import app.im.ui.activity.IBaseActivity

interface ReceiveMessageSettingView{
    fun getIBaseActivity(): IBaseActivity
    fun setCheckedImmediatelyNoEvent(isChecked: Boolean)
    fun isChecked4ReceiveMessage():Boolean
}
