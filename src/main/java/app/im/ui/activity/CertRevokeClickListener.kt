/*
 * On click, replaces the alert dialog with a progress dialog and revokes the activity's current
 * certificate on an IO thread. The result is delivered on the main thread to
 * CertRevokeSuccessConsumer or CertRevokeErrorConsumer, and both of them close the progress
 * dialog.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.AppConfigManager
import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CertRevokeClickListener(val activity:CertManageActivity) :View.OnClickListener {
    override fun onClick(view: View?) {
        activity.iBaseActivity.dismissAlertDialog()
        activity.iBaseActivity.showPGDialog(R.string.revoking_ca)
        AppConfigManager.getInstance().revokeCert(activity.certInfo!!.id,activity.certInfo!!.pin).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(CertRevokeSuccessConsumer(this), CertRevokeErrorConsumer(this))
    }

}
