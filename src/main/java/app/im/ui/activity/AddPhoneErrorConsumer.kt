/*
 * Handles a failed phone search by closing the progress dialog. Only an AKStrException shows a
 * toast, which carries its description.
 */
package app.im.ui.activity

import ak.im.module.AKStrException
import io.reactivex.functions.Consumer

/**
 * 查询失败处理器
 * 显示错误提示
 */
internal class AddPhoneErrorConsumer(private val activity: AddPhoneActivity) : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        // 关闭加载提示
        activity.iBaseActivity.dismissPGDialog()
        // 判断是否为自定义异常，显示对应的错误信息
        if (throwable is AKStrException) {
            // Any other error type closes the dialog without a message.
            activity.iBaseActivity.showToast(throwable.des)
        }
    }
}
