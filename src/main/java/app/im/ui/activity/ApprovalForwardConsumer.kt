/*
 * On a forward click, records the "forward" operation and opens user selection with the activity's
 * selectUserExtra.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.utils.ChatUtils
import io.reactivex.functions.Consumer

/**
 * 转发按钮
 */
internal class ApprovalForwardConsumer(private val activity: ApprovalOpinionActivity) : Consumer<Any> {
    override fun accept(click: Any?) {
        // Stops before the operation is set when the handler reports the reason is too long. If
        // there is no handler, no check is made.
        if (null != activity.taskHandler && activity.taskHandler!!.checkReasonOverflow()) {
            activity.iBaseActivity.showToast(R.string.approval_reason_overflow_hint)
            return
        }
        activity.setOperate("forward")
        ChatUtils.startSelectUserActivity(
            activity.iBaseActivity, activity.selectUserExtra, true
        )
    }
}
