/*
 * Validates the trimmed password, then continues either the sign-up flow or the reset flow. A
 * failed check shows a tip and stops. For sign-up without SMS support, the stored request is
 * verified at once. For sign-up with SMS support, the password is saved on that request and the
 * profile screen opens. For reset, a progress dialog appears and the request runs on the io
 * scheduler, with results handled on the main thread.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.AppConfigManager
import ak.im.uitls.AKTools
import ak.im.utils.ChatUtils
import ak.im.utils.Logger
import app.ui.view.ClearEditText
import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PasswordNextClickListener(val activity:InputPasswordActivity):View.OnClickListener {
    override fun onClick(v: View?) {
        val pwd = activity.findViewById<ClearEditText>(R.id.passwordInput).text.toString().trim()
        val pwdFailedTips = AKTools.checkAKPwd(pwd)

        // checkAKPwd returns a string resource id; a positive value means the check failed and
        // names the message to show.
        if (pwdFailedTips > 0) {
            Logger.w("InputPhoneActivity", "check password filed:" + activity.getString(pwdFailedTips))

            activity.showErrorTip(pwdFailedTips)
        } else if (activity.isSignUpFlow()) {
            if (!AppConfigManager.isSupportSmsService()) {
                val reSignUpData = AppConfigManager.getInstance().reqSignUpResult

                // Without a stored sign-up request, nothing is sent and the screen stays as it is.
                reSignUpData?.let {
                    AppConfigManager.getInstance().verifySMSCodeForSignUp(it.reqId, "1024")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(PasswordSignUpConsumer(this, pwd), DismissDialogErrorConsumer(this, pwd))
                }
            } else {
                val reSignUpData = AppConfigManager.getInstance().reqSignUpResult
                reSignUpData?.password = pwd

                ChatUtils.startInputProfilesActivity(activity.iBaseActivity, activity.getPhoneNumber())
            }
        } else if (activity.isResetFlow()) {
            activity.iBaseActivity.showPGDialog(R.string.please_wait)
            val resetData = AppConfigManager.getInstance().getmReqsetPwdData()
            // Without stored reset data, no reset request is sent, although the progress dialog
            // has already been shown.
            resetData?.let {
                AppConfigManager.getInstance().doResetPwd(it.reqId, pwd)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(PasswordResetConsumer(this, pwd), DismissDialogErrorConsumer(this, pwd))
            }
        }
    }
}
