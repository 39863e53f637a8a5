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
import ak.im.ui.view.contract.HasBaseActivity
import ak.im.utils.EventBusUtils
import ak.view.ViewUtils
import app.ui.activity.settings.PasscodeActivity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.TextView

/**
 * The main screen after login: the conversations, the unread badge, and the switch into and out
 * of secure mode (the working key activated with its passcode).
 */
class MainActivity : BaseActivity(), HasBaseActivity {
    private lateinit var sessionFragment: SessionFragment
    private val securityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshSecurityView()
        }
    }

    companion object {
        private const val SET_PASSCODE = 1
        private const val ENTER_PASSCODE = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        sessionFragment = SessionFragment()
        supportFragmentManager.beginTransaction().replace(R.id.main_fragment, sessionFragment).commitNow()
        findViewById<TextView>(R.id.tv_secure_mode).setOnClickListener { switchSecureMode() }
        registerReceiver(securityReceiver, IntentFilter(BroadcastActions.ACTION_SECURITY_STATUS_CHANGED))
        EventBusUtils.register(this)
        refreshSecurityView()
        ak.im.utils.ChatUtils.startAKCoreService(this)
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
        badge.text = count.toString()
        if (count > 0) ViewUtils.visible(badge) else ViewUtils.gone(badge)
    }

    private fun refreshSecurityView() {
        val secure = AKeyManager.isSecurity()
        findViewById<TextView>(R.id.tv_secure_mode).setText(if (secure) R.string.leave_secure_mode else R.string.enter_secure_mode)
        findViewById<android.view.View>(R.id.main_head).setBackgroundResource(if (secure) R.color.sec_title_bg else R.color.unsec_title_bg)
    }

    /**
     * Leaves secure mode, or asks for the working key's passcode to enter it; a key without one
     * gets its passcode set first (entered twice).
     */
    private fun switchSecureMode() {
        if (AKeyManager.isSecurity()) {
            AKeyManager.getInstance().setSecMode(this, "stop")
            return
        }
        val intent = Intent(this, PasscodeActivity::class.java)
        if (AKeyManager.getInstance().workingAKey.hasPasscode()) {
            startActivityForResult(intent, ENTER_PASSCODE)
        } else {
            startActivityForResult(intent.putExtra("open_passcode", "open"), SET_PASSCODE)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val passcode = data?.getStringExtra("passcode")
        if (resultCode != RESULT_OK || passcode == null) {
            return
        }
        if (requestCode == SET_PASSCODE) {
            AKeyManager.getInstance().workingAKey.setPasscode(passcode)
        }
        if (!AKeyManager.getInstance().active(passcode)) {
            iBaseActivity.showToast(R.string.please_input_passcode_error)
        }
    }

    fun onEventMainThread(event: NetChangeEvent) = sessionFragment.handleNetChangeEvent(event)

    fun onEventMainThread(event: SessionDeleteEvent) = sessionFragment.handleSessionDeleteEvent(event)

    fun onEventMainThread(event: SetAllMessageEvent) = sessionFragment.handleSetAllMessageEvent(event)

    fun onEventMainThread(event: BotEvent) = sessionFragment.handleBotEvent(event)

    fun onEventMainThread(event: ChannelEvent) = sessionFragment.handleChannelEvent(event)

    fun onEventMainThread(event: LicenseChangedEvent) = sessionFragment.handleLicenseChanged(event)

    fun onEventMainThread(event: GroupAvatarComposeCompleteEvent) = sessionFragment.handleGroupAvatarComposeCompleteEvent(event)

    fun onEventMainThread(event: ChatListRefreshEvent) = sessionFragment.refreshSessionUi()
}
