/*
 * Long-press handler for approval messages that loads the menu options for the pressed ChatMessage
 * on an IO thread. It hands them to MenuSubscriber on the main thread for display.
 */
package app.im.ui.activity

import ak.im.module.ChatMessage
import ak.im.utils.Logger

import android.view.View

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ApprovalLongClickListener(val activity: ApprovalNotificationActivity) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        // The view must be non-null and tagged with a ChatMessage, or this line throws.
        val message = v!!.tag as ChatMessage
        val startTime = System.currentTimeMillis()
        activity.getLongClickOperationOptions(message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MenuSubscriber(this, startTime, message))
        Logger.d(ApprovalNotificationActivity.TAG, "message content long click, return true")
        return true
    }
}
