/*
 * On an accept click, records the "accept" operation and then posts it through the task handler,
 * if one is set.
 */
package app.im.ui.activity

import io.reactivex.functions.Consumer

/**
 * 认可按钮
 */
internal class ApprovalAcceptConsumer(private val activity: ApprovalOpinionActivity) : Consumer<Any> {
    override fun accept(click: Any?) {
        activity.setOperate("accept")
        if (null != activity.taskHandler){
            activity.taskHandler!!.postOprator()
        }
    }
}
