/*
 * Chains the sign-up step after the server config check. The config value itself is ignored, and a
 * requestId request is made for the captured phone.
 */
package app.im.ui.activity

import ak.im.module.ReqSignUpResult
import ak.im.module.ServerConfig
import ak.im.sdk.manager.AppConfigManager
import io.reactivex.functions.Function
import io.reactivex.Flowable
/**
 * 服务器配置检查成功处理
 * 发起注册请求，获取 requestId
 */
internal class PhoneRequestIdMapper(private val phone: String) : Function<ServerConfig, Flowable<ReqSignUpResult>> {
    override fun apply(serverConfig: ServerConfig): Flowable<ReqSignUpResult> {
        return AppConfigManager.getInstance().getRequestIdBeforeSign(phone, 0)
    }
}
