/*
 * On a reject click, records the "reject" operation and posts it through the task handler when one
 * is set.
 */
package app.im.ui.activity

import io.reactivex.functions.Consumer

/**
 * 否决按钮监听器
 * 处理否决操作，将审批状态设置为否决
 */
internal class ApprovalRejectConsumer(private val activity: ApprovalOpinionActivity) : Consumer<Any> {
    override fun accept(click: Any?) {
        activity.setOperate("reject")
        if (null != activity.taskHandler){
            activity.taskHandler!!.postOprator()
        }
    }
}
