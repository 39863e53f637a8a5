/*
 * Decides where a start of the app goes. If already logged in, it hands a VIEW or SEND intent on,
 * or opens MainActivity, and then finishes. Otherwise the guide pager shows once, then the login
 * form, with an automatic login when a username, password and server are all stored. Every login,
 * typed or automatic, passes the environment check in loginAfterCheck before the presenter starts
 * it. The outcome comes back as a DetectResult on the event bus, which is registered in onCreate
 * and released in onDestroy.
 */
package app.im.ui.activity

import ak.application.AKApplication
import ak.im.R
import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.adapter.FragmentListPagerAdapter
import ak.im.ui.view.contract.ManualLoginView
import ak.im.utils.ChatUtils
import ak.im.utils.EventBusUtils
import ak.interfaces.LoginPresenter
import ak.view.AKeyDialog
import ak.view.ConsumeTouchFrameLayout
import ak.view.ViewUtils
import ak.worker.LauncherTask
import app.presenter.impl.ManualLoginPresenterImpl
import app.smack.DetectResult
import app.ui.view.ClearEditText
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/**
 * The launcher: the guide pages on the first start, then the login, or the automatic login with
 * the stored account.
 */
class AKeyLauncherActivity : BaseActivity(), ManualLoginView {
    val pages = ArrayList<Fragment>()
    var indexText: TextView? = null
    var rootLayout: ConsumeTouchFrameLayout? = null
    var isAnimating = false
    /**
     * Created in onCreate before anything reads it, which the many !! uses rely on.
     */
    var loginPresenter: LoginPresenter? = null
    val loginHandler: LoginPresenter?
        get() = loginPresenter
    var loginResultDialog: AKeyDialog? = null

    companion object {
        const val TAG = "AKeyLauncherActivity"
        /**
         * One guide page per drawable, in this order, so the page count follows this array.
         */
        private val guideImages = intArrayOf(R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        // Built first, because the account field's text and the login category both come from it.
        loginPresenter = ManualLoginPresenterImpl(this, iBaseActivity)
        // Registered before any login can start, so no DetectResult is missed.
        EventBusUtils.register(this)
        findViewById<ClearEditText>(R.id.accountInput).setText(loginPresenter!!.loginKey)
        selectLoginCategory(loginPresenter!!.loginCategory)
        findViewById<TextView>(R.id.btn_login).setOnClickListener(LauncherClickListener(this))
        findViewById<TextView>(R.id.btn_akey_login).setOnClickListener(AKeyLoginButtonClickListener(this))
        findViewById<android.view.View>(R.id.iv_akey_login).setOnClickListener(AKeyLauncherClickListener(this))
        findViewById<TextView>(R.id.tv_login_switch).setOnClickListener(LoginSwitchClickListener(this))
        findViewById<TextView>(R.id.tv_check_version).setOnClickListener(CheckVersionClickListener(this))
        findViewById<TextView>(R.id.tv_server).setOnClickListener { ChatUtils.startChooseEnterpriseActivity(this, null) }
        findViewById<TextView>(R.id.tv_sign_up).setOnClickListener { ChatUtils.startChooseEnterpriseActivity(this, "for_sign_up") }
        findViewById<TextView>(R.id.tv_forget_password).setOnClickListener { ChatUtils.startInputPhoneActivity(iBaseActivity, "for_reset_pwd") }
        if (AKApplication.isAppHadLogin()) // opened from its icon with nothing to hand on: the main screen
            // Both branches finish the launcher before the guide or the login form is set up, so
            // rootLayout stays null on this path.
            return if (Intent.ACTION_VIEW == intent.action || Intent.ACTION_SEND == intent.action) handOn(AKApplication.isInBackground) else goToMain()
        rootLayout = findViewById(R.id.rootLayout)
        // If the guide was already seen, the pager's root is hidden and the login form starts at
        // once.
        if (AppConfigManager.getInstance().isGuideShown) {
            ViewUtils.gone(rootLayout)
            normalOperation()
            return
        }
        indexText = findViewById(R.id.index_text)
        guideImages.forEach { pages.add(GuidePageFragment.newInstance(it)) }
        val pager = findViewById<ViewPager>(R.id.guide_pager)
        pager.adapter = FragmentListPagerAdapter(supportFragmentManager, pages)
        val pageListener = AKeyPageChangeListener(this)
        pager.addOnPageChangeListener(pageListener)
        // ViewPager does not report the page it opens on, so the selection of page 0 is sent by
        // hand to set its state.
        pageListener.onPageSelected(0)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent) // a link or a share while the login shows: handed on after it
    }

    override fun onResume() {
        super.onResume()
        val info = AppConfigManager.getInstance().getmEnterpriseCfg().currentEnterpriseInfo
        // Read on every resume, so a server chosen on the server screen shows on return. With none
        // chosen, a prompt shows instead.
        findViewById<TextView>(R.id.tv_server).text = info?.serverName ?: getString(R.string.pls_choose_a_server)
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * After the guide: the login form, and the automatic login when an account is stored.
     */
    fun normalOperation() {
        // Marked first, so a later start skips the guide even if this login fails.
        AppConfigManager.getInstance().setGuideShown()
        displayLoginView()
        val config = AppConfigManager.getInstance()
        // All three stored values are needed, and if any one is missing only the form shows.
        if (config.username != null && config.password != null && config.server != null) {
            loginAfterCheck("normal_auto_login")
        }
    }

    fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        handOn(false)
    }

    /**
     * A link (VIEW) or a share (SEND) from another app goes on once logged in, then the launcher
     * goes; the lock follows a link that came while the app was behind another app.
     */
    private fun handOn(isNeedShowLock: Boolean) {
        // SEND goes to handleOutsideIntent. Anything else, whether VIEW or a plain start arriving
        // from goToMain, goes to handleBrowserOpenEvent.
        if (Intent.ACTION_SEND == intent.action) ChatUtils.handleOutsideIntent(intent, this)
        else ChatUtils.handleBrowserOpenEvent(intent, isNeedShowLock, this)
        finish()
    }

    /**
     * Logs in with the account and password typed.
     */
    fun launch() {
        // The account is checked first, then the password. When the category is 1, the
        // empty-account message names the phone.
        if (!loginPresenter!!.checkCellPhone()) {
            showToast(getString(if (loginPresenter!!.loginCategory == 1) R.string.phone_should_not_be_null else R.string.can_not_be_empty))
            return
        }
        if (!loginPresenter!!.checkData()) {
            showToast(getString(R.string.passwd_not_null))
            return
        }
        loginAfterCheck("manual_login")
    }

    /**
     * Logs in with the security key and the stored account.
     */
    fun launchAKey() {
        // login is true, so the task logs in with the stored account only when nobody is logged
        // in, and the result arrives in onEventMainThread.
        LauncherTask(this, LauncherTask.TYPE_AKEY_LAUNCH, false, true, true).start()
    }

    /**
     * The environment is checked first; a rooted or debugged device gets the result dialog instead.
     */
    private fun loginAfterCheck(loginType: String) {
        // Observable.just with flatMap is cold, so each of the two subscriptions below runs the
        // mapper on its own.
        val check = Observable.just(loginType).flatMap(AKeyEnvironmentMapper(this))
        check.subscribe(AKeyLoginResultObserver(this))
        // An empty check, one that completed with no item, means nothing was found. Only then does
        // the presenter log in with loginType.
        check.isEmpty().subscribe(Consumer { clean -> if (clean) loginPresenter!!.startLogin(loginType) })
    }

    fun retryLogin(finishActivity: Boolean) {
        if (finishActivity) {
            // When true, it closes the launcher instead of trying again.
            finish()
        } else {
            // Repeats with the presenter's last login type, or with manual_login when it has none.
            loginAfterCheck(loginPresenter!!.loginType ?: "manual_login")
        }
    }

    fun dismissLoginResultDialog() {
        loginResultDialog?.dismiss()
    }

    /**
     * The login's outcome: the main screen, or what the presenter makes of the code.
     */
    fun onEventMainThread(result: DetectResult) {
        // 0 is success, and every other code is left to the presenter.
        if (result.code == 0) {
            goToMain()
        } else {
            loginHandler!!.handleLoginResult(result)
        }
    }

    /**
     * The account is trimmed, while getPassword keeps any spaces as typed.
     */
    override fun getLoginKey(): String = findViewById<ClearEditText>(R.id.accountInput).text.toString().trim()

    override fun getPassword(): String = findViewById<ClearEditText>(R.id.passwordInput).text.toString()

    override fun clearPwd() {
        findViewById<ClearEditText>(R.id.passwordInput).setText("")
    }

    override fun displayLoginView() {
        ViewUtils.visible(findViewById(R.id.login_layout))
    }

    override fun enableLoginView() {
        findViewById<TextView>(R.id.btn_login).isEnabled = true
        findViewById<TextView>(R.id.btn_akey_login).isEnabled = true
    }

    override fun hideLoginAnimation() {
        ViewUtils.gone(findViewById(R.id.login_progress))
    }

    override fun refreshViewWhenNetError() {
        showToast(getString(R.string.have_not_accessiable_network))
    }

    override fun refreshViewWhenStartLogin(isAutoLogin: Boolean) {
        // Both login buttons stay disabled until enableLoginView runs. isAutoLogin does not change
        // what is shown.
        findViewById<TextView>(R.id.btn_login).isEnabled = false
        findViewById<TextView>(R.id.btn_akey_login).isEnabled = false
        ViewUtils.visible(findViewById(R.id.login_progress))
    }

    /**
     * 1 is the phone, 2 the account id.
     */
    override fun selectLoginCategory(category: Int) {
        // Any category other than 1 gets the account-id hint and a text keyboard.
        val input = findViewById<ClearEditText>(R.id.accountInput)
        input.setHint(if (category == 1) R.string.login_phone_hint else R.string.login_id_hint)
        input.inputType = if (category == 1) InputType.TYPE_CLASS_PHONE else InputType.TYPE_CLASS_TEXT
    }

    override fun showBindDialog(tip: String) {
        // Codes 18, 19, 20 and 12 all lie outside 814..816, so each of these dialogs gets a retry
        // that does not close the app.
        showLoginResultDialog(tip, 18)
    }

    override fun showVerifyDialog(tip: String, changeTrust: Boolean) {
        showLoginResultDialog(tip, if (changeTrust) 20 else 19)
    }

    override fun showUpgradeHintDialog(des: String) {
        showLoginResultDialog(des, 12)
    }

    /**
     * The result with a retry; for a rooted or debugged device (814-816) the retry closes the app.
     */
    override fun showLoginResultDialog(des: String?, code: Int) {
        // The earlier dialog is dismissed first, so only one result dialog shows at a time.
        dismissLoginResultDialog()
        val dialog = AKeyDialog(this)
        // A null des hides the tip line, and the title and message are never set here.
        dialog.setTip(des)
                .setPositiveButton(getString(R.string.retry), AKeyLoginRetryListener(this, code in 814..816))
                .setNegativeButton(getString(R.string.cancel), DialogDismissClickListener(dialog))
        loginResultDialog = dialog
        dialog.show()
    }

    override fun showToast(msg: String?) {
        iBaseActivity.showToast(msg)
    }
}
