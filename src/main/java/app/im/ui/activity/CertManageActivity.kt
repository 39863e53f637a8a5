/*
 * Manages the user's CA certificates. refreshCerts queries the list on the IO scheduler, maps it
 * with CertInfoListMapper and hands it to CertManageQueryObserver, which is given this screen.
 * refreshCertView redraws the list. install sends a typed code, and CertManageResultConsumer
 * handles the answer. A tap on a row stores that certificate in certInfo and asks for
 * confirmation, and CertRevokeClickListener carries out the revoke.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.AppConfigManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sxca.mybsdk.data.CertInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The user's CA certificates: the certificate authority (from the server) and the installed
 * certificates; a code from the authority installs one (Done or Enter), a tap on one revokes it
 * after a confirmation.
 */
class CertManageActivity : BaseActivity() {
    /**
     * Made visible by refreshCertView together with the CA info layout.
     */
    lateinit var mInstallLayout: View
    lateinit var mCaInfoLayout: View
    /**
     * Shown as the authority name; nothing in this class sets it.
     */
    var caData: String? = null
    /** The certificate being revoked. */
    var certInfo: CertInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_manage)
        mInstallLayout = findViewById(R.id.install_layout)
        mCaInfoLayout = findViewById(R.id.ca_info_layout)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener(CertManageCloseListener(this))
        findViewById<TextView>(R.id.et_ca_code).setOnEditorActionListener(CertManageEditorActionListener(this))
        // The first load shows the progress dialog.
        refreshCerts(true)
    }

    fun refreshCerts(showProgress: Boolean) {
        // The same flag goes to the observer, so a refresh without progress shows no dialog here.
        if (showProgress) iBaseActivity.showPGDialog(R.string.querying_pls_wait)
        AppConfigManager.getInstance().queryCerts().map(CertInfoListMapper).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(CertManageQueryObserver(this, showProgress))
    }

    fun dismissLoading() = iBaseActivity.dismissPGDialog()

    fun gone(view: View) {
        view.visibility = View.GONE
    }

    /** Installs the certificate for the code typed in the view. */
    fun install(v: TextView) {
        iBaseActivity.showPGDialog(R.string.installing_ca)
        // The code is trimmed first. An error only closes the progress dialog; handling a success
        // is the consumer's job.
        AppConfigManager.getInstance().installCert(v.text.toString().trim()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(CertManageResultConsumer(this)) { iBaseActivity.dismissPGDialog() }
    }

    fun refreshCertView(certInfoList: List<CertInfo>) {
        mInstallLayout.visibility = View.VISIBLE
        mCaInfoLayout.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_ca_name).text = caData
        val list = findViewById<LinearLayout>(R.id.cert_list)
        // Old rows are removed first, so a second refresh does not duplicate them.
        list.removeAllViews()
        for (cert in certInfoList) {
            val row = layoutInflater.inflate(R.layout.cert_item, list, false) as TextView
            row.text = cert.subject
            row.setOnClickListener {
                // Stored before the dialog because the revoke listener is given only this
                // activity.
                certInfo = cert
                iBaseActivity.showAlertDialog(getString(R.string.revoke_ca_confirm, cert.subject), CertRevokeClickListener(this))
            }
            list.addView(row)
        }
    }
}
