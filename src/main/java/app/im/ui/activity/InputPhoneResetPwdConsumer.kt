/*
 * Handles a reset-password response by re-enabling the next-step button and handing the result to
 * the activity.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.ApiResult
import android.widget.Button
import io.reactivex.functions.Consumer

/**
 * 重置密码请求成功处理
 * 处理重置密码响应结果
 */
internal class InputPhoneResetPwdConsumer(private val owner: PhoneSubmitClickListener) : Consumer<ApiResult> {
    override fun accept(apiResult: ApiResult) {
        // The button is looked up by id on every response rather than cached.
        val nextStepBtn = owner.activity.findViewById<Button>(R.id.nextStep)
        nextStepBtn.setEnabled(true)
        owner.activity.handleResetPwdResult(apiResult)
    }
}
