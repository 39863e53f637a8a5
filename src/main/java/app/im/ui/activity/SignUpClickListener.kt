/*
 * Sign-up button handler: it checks the nickname and the network, gathers the optional contact
 * fields, and sends a SignUpRequest built from the pending sign-up result in AppConfigManager. The
 * request runs on an io thread and is mapped by SignUpMapper. Success or error then goes to
 * consumers on the main thread, which receive the same entered values.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.SignUpRequest
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.AppConfigManager
import app.ui.view.ClearEditText
import ak.im.uitls.NetWorkUtils

import android.view.View

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SignUpClickListener(internal val activity: InputProfilesActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val nickname = activity.mNameEt.text.toString().trim()
        // A nickname that is blank after trimming stops the flow with a toast before any network
        // check.
        if (nickname.isEmpty()) {
            activity.showToast(R.string.nickname_not_null)
            return
        }
        //network should accessible
        if (!NetWorkUtils.isNetWorkAvailableInPhysical()) {
            activity.showToast(R.string.have_not_accessiable_network)
            return
        }
        val mWeChatET = activity.findViewById<ClearEditText>(R.id.mWeChatET)
        // Each optional contact field is read the same way and trimmed before it goes into the
        // request and to both consumers.
        val weChatNickName = mWeChatET?.text.toString().trim()

        val mEmailET = activity.findViewById<ClearEditText>(R.id.mEmailET)
        val emailStr = mEmailET?.text.toString().trim()

        val mBDSIDET = activity.findViewById<ClearEditText>(R.id.mBDSIDET)
        val bdsIdStr = mBDSIDET?.text.toString().trim()

        val mThurayaET = activity.findViewById<ClearEditText>(R.id.mThurayaET)
        val thurayaIdStr = mThurayaET?.text.toString().trim()

        val mWhatsAppET = activity.findViewById<ClearEditText>(R.id.mWhtasAppET)
        val whatAppIdStr = mWhatsAppET?.text.toString().trim()

        // The submit check comes after validation, so a repeated tap while a request is in flight
        // returns without sending a second request.
        if (activity.isSubmitting()) {
            return
        }

        activity.showSignUpLoading()
        activity.visible(activity.mSignUpAnim)

        //request server
        AppConfigManager.getInstance().reqSignUpResult?.run {
            this.nickname = nickname
            // The pending result's phone is copied into the global config before the request is
            // built.
            AppConfigManager.getInstance().phone = this.phone

            val appConfigInfo = AppConfigManager.getInstance()
            val request = SignUpRequest().apply {
                this.reqId = this@run.reqId
                this.password = this@run.password
                this.userName = this@run.userName
                this.nickname = this@run.nickname
                // The returned array is read at index 0 for keydata and at index 1 for sn, so it
                // needs at least two entries.
                val data = AKeyManager.getInstance().bindingAkeyWhenSignUp()
                this.keydata = data[0]
                this.sn = data[1]
                this.emailAddress = emailStr
                this.weChatNickName = weChatNickName
                this.bdsId = bdsIdStr
                this.thurayaId = thurayaIdStr
                this.whatsAppId = whatAppIdStr
            }

            appConfigInfo.doRealSignUp(request).map(SignUpMapper.mapper).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .`as`(activity.bindAutoDispose())
                .subscribe(
                    SignUpSuccessConsumer(this@SignUpClickListener, nickname, emailStr, weChatNickName, bdsIdStr, thurayaIdStr, whatAppIdStr),
                    SignUpErrorConsumer(this@SignUpClickListener, nickname, emailStr, weChatNickName, bdsIdStr, thurayaIdStr, whatAppIdStr)
                )
        }
    }
}
