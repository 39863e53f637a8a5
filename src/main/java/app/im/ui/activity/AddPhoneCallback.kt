/*
 * Action callback that refreshes the AddPhoneActivity list whenever it fires.
 */
package app.im.ui.activity

import ak.im.listener.ActionCallback

class AddPhoneCallback(private val activity: AddPhoneActivity) : ActionCallback {
    override fun callback() {
        activity.refreshList()
    }
}
