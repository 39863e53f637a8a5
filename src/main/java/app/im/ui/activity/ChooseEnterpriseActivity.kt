/*
 * Screen for choosing the server to connect to: the user types a handle to query, scans a QR code,
 * or gets a server loaded from intent data or stored config. The presenter is created in
 * refreshView during onCreate and drives the flow, calling back into the EnterpriseQueryView
 * methods here to show or dismiss the progress dialog and to switch between the search layout and
 * the server-info layout. The event bus is registered after refreshView and unregistered in
 * onDestroy, and a CloseEnterpriseChooseEvent finishes the screen.
 */
package app.im.ui.activity

import ak.application.AKApplication
import ak.event.CloseEnterpriseChooseEvent
import ak.im.R
import ak.im.module.EnterpriseInfo
import ak.im.module.ServerConfig
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.AvatarManager
import app.ui.view.ClearEditText
import app.ui.view.RoundImageView
import ak.im.ui.view.contract.EnterpriseQueryView
import ak.im.utils.ChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.StringUtils
import ak.presenter.IChooseEnterprisePresenter
import app.presenter.impl.ChooseEnterprisePresenterImpl

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

class ChooseEnterpriseActivity : SlideBaseActivity(), EnterpriseQueryView {

    /**
     * Assigned only in refreshView; any read before onCreate reaches it throws
     * UninitializedPropertyAccessException, and initView depends on it for the trial-server text.
     */
    private lateinit var presenter: IChooseEnterprisePresenter
    /**
     * Read-only view of the presenter for the listener classes in this package.
     */
    internal val mPresenter get() = presenter
    private var purpose: String? = null

    companion object {
        private const val TAG = "ChooseEnterpriseActivity"
    }

    /**
     * Reads the input and clears the hint. It trims characters up to ' ' (spaces and control
     * characters) before querying, so "  acme \n" queries "acme" and an all-blank input does
     * nothing. An IllegalArgumentException from the query closes the dialog and shows the
     * network-configuration hint.
     */
    internal fun searchEnterprise() {
        val editText = findViewById<ClearEditText>(R.id.input)
        val eHandle = editText.text.toString()
        val hint = findViewById<TextView>(R.id.hintTV)
        hint.text = ""

        if (!StringUtils.isEmptyString(eHandle)) {
            if (eHandle.trim { it <= ' ' }.isNotEmpty()) {
                try {
                    val str = eHandle.trim { it <= ' ' }
                    presenter.queryEnterprise(str)
                } catch (iae: IllegalArgumentException) {
                    dismissQueryDialog()
                    val hintTV = findViewById<TextView>(R.id.hintTV)
                    hintTV.text = getString(R.string.please_check_your_network_configure)
                }
            }
        }
    }

    /*
     * save temporary discover url/port
     *
     */

    private fun refreshView() {
        // Optional caller tag; clickScan hands it to the QR scanner.
        purpose = intent.getStringExtra("purpose")

        presenter = ChooseEnterprisePresenterImpl(this)
        presenter.init()

        // Server data passed in the "ak-data" extra takes priority: it is loaded and the method
        // returns, skipping the temporary discover copy and the stored config.
        val data = intent.getStringExtra("ak-data")
        if (data != null) {
            presenter.loadServer(data)
            return
        }

        val configManager = AppConfigManager.getInstance()
        val serverInfo = configManager.server
        // The current discover URL and port are copied into the temporary slots even when no
        // stored server follows.
        ServerConfig.setTmpDiscoverUrl(ServerConfig.getDiscoverUrl())
        ServerConfig.setTmpDiscoverPort(ServerConfig.getDiscoverPort())
        // With no stored server, or blank severData, the screen is left for manual search or scan.
        if (serverInfo == null || serverInfo.severData.isNullOrEmpty()) {
            return
        }

        presenter.loadServer(serverInfo.severData!!)
    }

    fun clickScan(v: View) {
        // A null purpose is passed as null, an empty one becomes "scan_server", and any other
        // value is passed as is, e.g. "bind" stays "bind".
        ChatUtils.startQRCodeScanActivity(iBaseActivity, purpose?.let {
            it.ifEmpty { "scan_server" }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 13: the scanner's text; a server's code chooses that server (UGCHandleObserver)
        if (resultCode == RESULT_OK && requestCode == 13) ChatUtils.handleQRCode(data!!.getStringExtra("result"), iBaseActivity)
    }

    override fun dismissQueryDialog() {
        iBaseActivity.dismissPGDialog()
    }

    override fun displaySelectView() {
        val linearLayout = findViewById<LinearLayout>(R.id.searchLayout)
        linearLayout.visible()
    }

    override fun displayServerInfoView(info: EnterpriseInfo) {
        iBaseActivity.closeInput()
        val linearLayout = findViewById<LinearLayout>(R.id.serverInfoLayout)
        linearLayout.visible()
        val searchLayout = findViewById<LinearLayout>(R.id.searchLayout)
        searchLayout.gone()
        AvatarManager.getInstance().displayImage(info.logoUrl, R.drawable.ic_default_server, findViewById<RoundImageView>(R.id.serverLogo))
        val name = findViewById<TextView>(R.id.serverNameTV)
        name.text = info.serverName

    }

    override val iBase: IBaseActivity
        get() = iBaseActivity

    override fun hideSelectView() {
        val linearLayout = findViewById<LinearLayout>(R.id.searchLayout)
        linearLayout.gone()
    }

    override fun hideServerInfoView() {
        val linearLayout = findViewById<LinearLayout>(R.id.serverInfoLayout)
        linearLayout.gone()
    }

    override fun hint(hint: String) {
        val hintTV = findViewById<TextView>(R.id.hintTV)
        hintTV.text = hint
    }

    override fun initView() {
        val back = findViewById<TextView>(R.id.tv_title_back)
        back.setOnClickListener(ChooseEnterpriseFinishListener(this))

        val editText = findViewById<ClearEditText>(R.id.input)
        editText.setOnKeyListener(ChooseEnterpriseKeyListener(this))

        val trialServer = findViewById<TextView>(R.id.tvTrialServer)
        trialServer.text = presenter.trailServerSpannableString

        val serverTV = findViewById<TextView>(R.id.selectServerTV)
        serverTV.setOnClickListener(ChooseEnterpriseLoginListener(this))

        val ensureSearch = findViewById<Button>(R.id.ensureSearch)
        ensureSearch.setOnClickListener(ChooseEnterpriseClickListener(this))

        // After a login the reselect option is hidden; its listener is still attached below, but a
        // gone view cannot be clicked.
        if (AKApplication.isAppHadLogin()) {
            val tv = findViewById<TextView>(R.id.reselectServer)
            tv.gone()
        }
        val reselect = findViewById<TextView>(R.id.reselectServer)
        reselect.setOnClickListener(ChooseAgainClickListener(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_enterprise_layout)
        // Runs after setContentView because presenter callbacks look up views from this layout.
        refreshView()
        // Registered after the presenter is set up, so a close event can only arrive once the
        // screen is ready.
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        // destroy() is empty here.
        destroy()
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered by the event bus on the main thread; any CloseEnterpriseChooseEvent closes this
     * screen.
     */
    fun onEventMainThread(event: CloseEnterpriseChooseEvent) {
        this.finish()
    }

    /**
     * Shows the failure text in the hint view, makes the hint visible and closes the keyboard.
     */
    override fun queryEnterpriseFail(des: String) {
        dismissQueryDialog()
        val tv = findViewById<TextView>(R.id.hintTV)
        tv.text = des
        findViewById<TextView>(R.id.hintTV).visible()
        iBaseActivity.closeInput()
    }

    /**
     * Success only swaps the search layout for the server-info layout; it does not leave the
     * screen.
     */
    override fun queryEnterpriseSuccess(info: EnterpriseInfo) {
        dismissQueryDialog()
        displayServerInfoView(info)
    }

    override fun showQueryDialog() {
        iBaseActivity.showPGDialog(null, getString(R.string.querying_pls_wait))
    }

    override fun showTrialServer() {
        val tv = findViewById<TextView>(R.id.tvTrialServer)
        tv.visible()
        // LinkMovementMethod makes the clickable spans in the trial-server text respond to taps,
        // and the transparent highlight removes the pressed-link background.
        findViewById<TextView>(R.id.tvTrialServer).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvTrialServer).highlightColor = ContextCompat.getColor(this, android.R.color.transparent)
    }

    override fun destroy() {}
}
