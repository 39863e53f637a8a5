/*
 * Hosts SessionFragment and passes the event-bus events about sessions, network, bots, channels,
 * license and group avatars on to it. Secure-mode state lives in AKeyManager. The title button and
 * the header colour are re-read from it at start and on every ACTION_SECURITY_STATUS_CHANGED
 * broadcast. Entering secure mode goes through PasscodeActivity, whose returned passcode is stored
 * when just set and then used to activate the working key. The menu builds one row per MENU entry
 * and maps the chosen string id to a screen.
 */
package app.im.ui.activity

import ak.event.BotEvent
import ak.event.ChatListRefreshEvent
import ak.event.ChannelEvent
import ak.event.GroupAvatarComposeCompleteEvent
import ak.event.LicenseChangedEvent
import ak.event.NetChangeEvent
import ak.event.SessionDeleteEvent
import ak.event.SetAllMessageEvent
import ak.im.BroadcastActions
import ak.im.R
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.ContactManager
import ak.im.sdk.manager.WorkflowManager
import ak.im.ui.view.contract.HasBaseActivity
import ak.im.utils.ChatUtils
import ak.im.utils.EventBusUtils
import ak.view.ViewUtils
import app.ui.activity.settings.PasscodeActivity
import app.ui.activity.settings.SettingsActivity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import io.reactivex.schedulers.Schedulers

/**
 * The main screen after login: the conversations, the unread badge, the switch into and out
 * of secure mode (the working key activated with its passcode), and the menu of the other screens.
 */
class MainActivity : BaseActivity(), HasBaseActivity {
    /**
     * Set in onCreate before the bus registration, so the forwarding handlers always find it.
     */
    private lateinit var sessionFragment: SessionFragment
    /**
     * Only redraws from AKeyManager's state; it changes nothing itself.
     */
    private val securityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshSecurityView()
        }
    }

    companion object {
        /**
         * Tells onActivityResult whether PasscodeActivity was started to set a passcode or to
         * enter one.
         */
        private const val SET_PASSCODE = 1
        private const val ENTER_PASSCODE = 2
        /**
         * The row order of the menu. Each string id is both the label and the key that open
         * switches on.
         */
        private val MENU = intArrayOf(R.string.settings, R.string.my_profile, R.string.invite_code_title, R.string.add_friends,
            R.string.search, R.string.org_tree, R.string.public_groups, R.string.group_cloud_capacity, R.string.red_packet_records,
            R.string.ca_title, R.string.new_application, R.string.scan)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        sessionFragment = SessionFragment()
        // commitNow attaches the fragment at once, before the badge's click handler and the event
        // handlers can call it.
        supportFragmentManager.beginTransaction().replace(R.id.main_fragment, sessionFragment).commitNow()
        findViewById<TextView>(R.id.tv_secure_mode).setOnClickListener { switchSecureMode() }
        findViewById<View>(R.id.main_menu).setOnClickListener { showMenu(it) }
        findViewById<View>(R.id.msg_paopao).setOnClickListener { sessionFragment.scrollToFirstUnRead() }
        registerReceiver(securityReceiver, IntentFilter(BroadcastActions.ACTION_SECURITY_STATUS_CHANGED))
        EventBusUtils.register(this)
        refreshSecurityView()
        ak.im.utils.ChatUtils.startAKCoreService(this)
        // Runs off the main thread and is not waited for.
        Schedulers.io().scheduleDirect { ChatUtils.addFriendFromShareInfo() }
        ChatUtils.checkBackendPermission(this)
    }

    override fun onDestroy() {
        unregisterReceiver(securityReceiver)
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * The unread total on the conversations tab; hidden at 0.
     */
    fun setMessagePaoPao(count: Int) {
        val badge = findViewById<TextView>(R.id.msg_paopao)
        // The text is updated even when the count is 0 and the badge is hidden.
        badge.text = count.toString()
        if (count > 0) ViewUtils.visible(badge) else ViewUtils.gone(badge)
    }

    private fun refreshSecurityView() {
        val secure = AKeyManager.isSecurity()
        findViewById<TextView>(R.id.tv_secure_mode).setText(if (secure) R.string.leave_secure_mode else R.string.enter_secure_mode)
        findViewById<android.view.View>(R.id.main_head).setBackgroundResource(if (secure) R.color.sec_title_bg else R.color.unsec_title_bg)
    }

    private fun showMenu(anchor: View) {
        val menu = layoutInflater.inflate(R.layout.main_menu_list, null)
        val popup = PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val rows = menu.findViewById<ViewGroup>(R.id.main_menu_list)
        for (item in MENU) {
            val row = layoutInflater.inflate(R.layout.item_menu, rows, false) as TextView
            row.setText(item)
            row.setOnClickListener {
                // The popup is dismissed before the chosen screen opens.
                popup.dismiss()
                open(item)
            }
            rows.addView(row)
        }
        popup.showAsDropDown(anchor)
    }

    private fun open(item: Int) {
        // Each branch either picks an activity class or starts its screen itself and returns. The
        // else covers R.string.scan and any id not listed.
        val screen = when (item) {
            R.string.settings -> SettingsActivity::class.java
            R.string.invite_code_title -> InviteCodeActivity::class.java
            R.string.add_friends -> AddUserActivity::class.java
            R.string.org_tree -> OrgSelectActivity::class.java
            R.string.public_groups -> PublicGroupListActivity::class.java
            R.string.group_cloud_capacity -> MiyunClassifyActivity::class.java
            R.string.red_packet_records -> FortuneDetailActivity::class.java
            R.string.ca_title -> CertManageActivity::class.java
            R.string.my_profile -> return ChatUtils.startUserInfoActivity(this, ContactManager.getInstance().userMe.jid)
            R.string.search -> return ChatUtils.startSearchActivity(this, "user_search", false)
            // Passes the id of the first workflow model, or null when there is none.
            R.string.new_application -> return ChatUtils.startWorkflowSelectActivity(
                WorkflowManager.ApprovalLoader.getInstance().models.firstOrNull()?.id, null, this)
            else -> return ChatUtils.startQRCodeScanActivity(iBaseActivity, null)
        }
        // Reached only by the branches that gave a class.
        startActivity(Intent(this, screen))
    }

    /**
     * Leaves secure mode, or asks for the working key's passcode to enter it; a key without one
     * gets its passcode set first (entered twice).
     */
    private fun switchSecureMode() {
        if (AKeyManager.isSecurity()) {
            // Leaving secure mode needs no passcode.
            AKeyManager.getInstance().setSecMode(this, "stop")
            return
        }
        val intent = Intent(this, PasscodeActivity::class.java)
        if (AKeyManager.getInstance().workingAKey.hasPasscode()) {
            startActivityForResult(intent, ENTER_PASSCODE)
        } else {
            // SET_PASSCODE marks the result as a new passcode, which onActivityResult stores
            // before activating the key.
            startActivityForResult(intent.putExtra("open_passcode", "open"), SET_PASSCODE)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 13: the scanner's text; 15: the workflow chosen for a new application
        if (resultCode == RESULT_OK && requestCode == 13) ChatUtils.handleQRCode(data!!.getStringExtra("result"), iBaseActivity)
        // Results for 13 and 15 also fall through to the passcode handling below, which stops at
        // once when there is no passcode extra.
        if (resultCode == RESULT_OK && requestCode == 15) ChatUtils.startWorkflowApplyActivity(data!!.getStringExtra("purpose"), this)
        val passcode = data?.getStringExtra("passcode")
        // A cancelled screen or a missing passcode leaves the secure state as it was.
        if (resultCode != RESULT_OK || passcode == null) {
            return
        }
        if (requestCode == SET_PASSCODE) {
            // Stored before active is called, so a new passcode is the one the key is activated
            // with.
            AKeyManager.getInstance().workingAKey.setPasscode(passcode)
        }
        // Both requests reach this point, so setting a passcode also enters secure mode right
        // away; a false result only shows the error toast.
        if (!AKeyManager.getInstance().active(passcode)) {
            iBaseActivity.showToast(R.string.please_input_passcode_error)
        }
    }

    /**
     * The event handlers here do nothing themselves; each one passes its event to the session
     * fragment.
     */
    fun onEventMainThread(event: NetChangeEvent) = sessionFragment.handleNetChangeEvent(event)

    fun onEventMainThread(event: SessionDeleteEvent) = sessionFragment.handleSessionDeleteEvent(event)

    fun onEventMainThread(event: SetAllMessageEvent) = sessionFragment.handleSetAllMessageEvent(event)

    fun onEventMainThread(event: BotEvent) = sessionFragment.handleBotEvent(event)

    fun onEventMainThread(event: ChannelEvent) = sessionFragment.handleChannelEvent(event)

    fun onEventMainThread(event: LicenseChangedEvent) = sessionFragment.handleLicenseChanged(event)

    fun onEventMainThread(event: GroupAvatarComposeCompleteEvent) = sessionFragment.handleGroupAvatarComposeCompleteEvent(event)

    fun onEventMainThread(event: ChatListRefreshEvent) = sessionFragment.refreshSessionUi()
}
