/*
 * Handles a certificate operation result. A resultCode of "0" closes input, reloads CA data and
 * redraws the certificate list; any other code toasts resultValue.
 */
package app.im.ui.activity

import ak.im.sdk.manager.AppConfigManager
import com.sxca.mybsdk.vo.Result
import io.reactivex.functions.Consumer

internal class CertManageResultConsumer(private val activity: CertManageActivity) : Consumer<Result> {

    override fun accept(result: Result) {
        // The progress dialog is closed for both outcomes.
        activity.iBaseActivity.dismissPGDialog()
        if ("0" == result.resultCode) {
            activity.iBaseActivity.closeInput()
            activity.caData = AppConfigManager.getInstance().getCAData()
            val certInfoList = result.certInfoList
            activity.refreshCertView(certInfoList)
        } else {
            activity.iBaseActivity.showToast(result.resultValue)
        }
    }
}
