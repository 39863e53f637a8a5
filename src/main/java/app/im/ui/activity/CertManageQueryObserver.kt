/*
 * Receives a certificate query result. On success it hides loading, reloads CA data from
 * AppConfigManager and redraws the certificate views. On error it reacts only when showProgress is
 * set.
 */
package app.im.ui.activity

import ak.im.module.IQException
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.ChatUtils
import ak.rx.BaseObserver
import com.sxca.mybsdk.data.CertInfo

class CertManageQueryObserver(private val activity: CertManageActivity, private val showProgress: Boolean) :
    BaseObserver<List<CertInfo>>() {

    override fun onError(e: Throwable) {
        // A query made without progress (showProgress false) fails without any UI change.
        if (showProgress) {
            activity.dismissLoading()
            if (e is IQException) {
                ChatUtils.handleIQException(e)
            }
            // After a reported error, both the install and CA info layouts are hidden.
            activity.gone(activity.mInstallLayout)
            activity.gone(activity.mCaInfoLayout)
        }
    }

    override fun onNext(certInfoList: List<CertInfo>) {
        activity.dismissLoading()
        activity.caData = AppConfigManager.getInstance().getCAData()
        activity.refreshCertView(certInfoList)
    }
}
