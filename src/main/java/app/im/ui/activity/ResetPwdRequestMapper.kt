/*
 * Chains the reset-password step after the server config check. It ignores the config and requests
 * the reset request and SMS code for the phone.
 */
package app.im.ui.activity

import ak.im.module.ApiResult
import ak.im.module.ServerConfig
import ak.im.sdk.manager.AppConfigManager
import io.reactivex.functions.Function
import io.reactivex.Flowable
/**
 * 服务器配置检查成功处理
 * 发起重置密码请求
 */
internal class ResetPwdRequestMapper(private val phone: String) : Function<ServerConfig, Flowable<ApiResult>> {
    override fun apply(serverConfig: ServerConfig): Flowable<ApiResult> {
        return AppConfigManager.getInstance().getRequestAndSMSCodeForResetPwd(phone, 0)
    }
}
