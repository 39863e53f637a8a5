/*
 * Handles a delete result: anything but "success" shows a failure toast, and "success" removes the
 * held item id from the activity's adapter when one exists.
 */
package app.im.ui.activity

import ak.im.R
import ak.rx.BaseObserver

class DeleteResultSubscriber(private val activity:ApprovalNotificationActivity,private val itemId:String):BaseObserver<String>(){
    override fun onNext(result: String) {
        if (result != "success") {
            activity.iBaseActivity.showToast(R.string.delete_failed)
        } else {
           activity.mAdapter?.deleteItemById(itemId)
        }
    }
}
