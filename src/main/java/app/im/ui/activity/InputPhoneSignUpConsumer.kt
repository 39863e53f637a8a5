/*
 * Handles the sign-up request response by first re-enabling the next-step button and closing the
 * keyboard. On return code 0, it stores the result in AppConfigManager and opens the SMS-code
 * screen if SMS service is supported, otherwise the password screen. A nonzero code shows a
 * message instead.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.ReqSignUpResult
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.ChatUtils
import android.widget.Button
import io.reactivex.functions.Consumer

/**
 * 注册请求成功处理
 * 保存注册请求结果，跳转验证码或密码输入页
 */
internal class InputPhoneSignUpConsumer(
    private val owner: PhoneSubmitClickListener, private val phone: String
) : Consumer<ReqSignUpResult> {
    override fun accept(reqSignUpResult: ReqSignUpResult) {
        val nextStepBtn = owner.activity.findViewById<Button>(R.id.nextStep)
        nextStepBtn.setEnabled(true)
        owner.activity.iBaseActivity.closeInput()
        if (reqSignUpResult.getReturnCode() == 0) {
            // The phone is set on the result before it is saved, so the stored object includes the
            // number.
            reqSignUpResult.setPhone(phone)
            val appCfgMgr = AppConfigManager.getInstance()
            appCfgMgr.setReqSignUpResult(reqSignUpResult)
            if (AppConfigManager.isSupportSmsService()) {
                // 支持短信服务, 跳转短信验证页面
                ChatUtils.startInputSMSCodeActivity(
                    owner.activity.iBaseActivity,
                    owner.activity.getCountryCode()
                )
            } else {
                // 不支持短信服务, 跳转设置密码页面
                ChatUtils.startInputPasswordActivity(
                    owner.activity.iBaseActivity,
                    owner.activity.getCountryCode()
                )
            }
        } else if (reqSignUpResult.getDescription() == "sign_up_user_exist") {
            // Only the exact description sign_up_user_exist maps to this localized message. Other
            // descriptions are shown as received.
            owner.activity.showMessage(R.string.message_existed_username)
        } else {
            owner.activity.showMessage(reqSignUpResult.getDescription())
        }
    }
}
