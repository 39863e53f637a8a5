/*
 * Changes the account's phone number in two server calls over XMPP. requestCode sends the new
 * number with the token as a RequestChangePhoneIQ; a zero return code locks the send button for a
 * countdown. doVerify sends the token, number and SMS code as a protobuf IQ. On success it saves
 * the number locally, updates the current user, posts PhoneUpdateEvent and closes. Both calls run
 * on the IO scheduler, report on the main thread and are disposed with the screen; their errors
 * appear in the hint line.
 */
package app.im.ui.activity

import ak.event.PhoneUpdateEvent
import ak.im.R
import ak.im.sdk.manager.UserManager
import ak.im.utils.EventBusUtils
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.ConnectionManager
import app.smack.IQFromTo
import app.smack.ProtobufIQ
import app.smack.RequestChangePhoneIQ
import app.ui.view.ClearEditText
import android.os.Bundle
import android.widget.TextView
import com.asim.protobuf.Akeychat
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.ProviderManager
import java.util.concurrent.TimeUnit

/**
 * Moves the account to a new phone, with the token of the password check (token_key): the new
 * phone gets a code by SMS (which can be asked again after a countdown), and the code moves it.
 */
class ChangePhoneActivity : SwipeBackActivity() {
    /**
     * Seconds of the resend lock, and also the number of ticks taken.
     */
    val countdownStart = 60L
    /**
     * Proof of the earlier password check, sent with both calls.
     */
    private var token: String? = null
    /**
     * The running countdown, kept so that it can be replaced, or stopped with the screen.
     */
    private var countdown: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone)
        token = intent.getStringExtra("token_key")
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_get_code).setOnClickListener { requestCode() }
        findViewById<ClearEditText>(R.id.codeInput).setOnEditorActionListener(ChangePhoneEditorActionListener(this))
    }

    override fun onDestroy() {
        countdown?.dispose()
        super.onDestroy()
    }

    /**
     * Spaces are removed, so "12 345 678" becomes "12345678".
     */
    private fun newPhone(): String = findViewById<ClearEditText>(R.id.phoneInput).text.toString().trim().replace(" ", "")

    private fun requestCode() {
        val phone = newPhone()
        // An empty number never reaches the server.
        if (phone.isEmpty()) {
            setErrorHint(getString(R.string.phone_should_not_be_null))
            return
        }
        // Clears an earlier error before trying again.
        setErrorHint("")
        iBaseActivity.showPGDialog(R.string.please_wait)
        Observable.fromCallable {
            // With no connection the stream fails and the network error is shown.
            val connection = ConnectionManager.getInstance().getConnection() ?: throw IllegalStateException("not connected")
            // Registers the parser for the reply's element and namespace, so the reply comes back
            // as a RequestChangePhoneIQ.
            ProviderManager.addIQProvider("phonenumberchangerequest", NAMESPACE_REQ, RequestChangePhoneIQ.Provider())
            val reply = connection.createStanzaCollectorAndSend(RequestChangePhoneIQ(IQFromTo(), phone, token ?: ""))
                    .nextResultOrThrow<RequestChangePhoneIQ>(SmackConfiguration.getDefaultReplyTimeout().toLong())
            reply.mResponse!!.result
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose<Akeychat.OpBaseResult>())
                .subscribe({ result ->
                    iBaseActivity.dismissPGDialog()
                    // A non-zero code shows the server's description and leaves the button usable.
                    if (result.returnCode == 0) startCountdown() else setErrorHint(result.description)
                }, { e ->
                    iBaseActivity.dismissPGDialog()
                    setErrorHint(getString(R.string.net_err_op_failed))
                })
    }

    private fun startCountdown() {
        val button = findViewById<TextView>(R.id.btn_get_code)
        // The button stays disabled until the countdown ends, so a second code cannot be asked for
        // sooner.
        button.isEnabled = false
        button.text = getString(R.string.countdown_seconds, countdownStart)
        // Any running countdown is stopped first, so two never drive the button.
        countdown?.dispose()
        // Ticks once a second, countdownStart times in all; CountdownMapper turns each tick into
        // the value tested below.
        countdown = Observable.interval(1, TimeUnit.SECONDS)
                .take(countdownStart)
                .map(CountdownMapper(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { left ->
                    if (left > 0) {
                        button.text = getString(R.string.countdown_seconds, left)
                    } else {
                        button.setText(R.string.get_sms_code)
                        button.isEnabled = true
                    }
                }
    }

    /**
     * Sends the code typed in v with the new phone; the server moves the account to it.
     */
    fun doVerify(v: TextView) {
        val code = v.text.toString().trim()
        // An empty code is refused before any request.
        if (code.isEmpty()) {
            setErrorHint(getString(R.string.sms_code_not_null))
            return
        }
        // The number is read from the field again at this point.
        val phone = newPhone()
        iBaseActivity.showPGDialog(R.string.please_wait)
        Observable.fromCallable {
            val request = Akeychat.PhoneNumberChangeRequest.newBuilder()
                    .setOpToken(token ?: "").setPhonenumber(phone).setCode(code).build()
            // Sent as a set IQ; the reply bytes are parsed as a PhoneNumberChangeResponse.
            Akeychat.PhoneNumberChangeResponse.parseFrom(ProtobufIQ.request("phonenumberchange", NAMESPACE_CHANGE, request, IQ.Type.set)).result
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose<Akeychat.OpBaseResult>())
                .subscribe({ result ->
                    iBaseActivity.dismissPGDialog()
                    if (result.returnCode == 0) {
                        // Local state changes only after the server has accepted the change.
                        AppConfigManager.getInstance().savePhone(phone)
                        UserManager.getInstance().userMe?.phone = phone
                        EventBusUtils.sendEvent(PhoneUpdateEvent())
                        iBaseActivity.showToast(R.string.phone_change_success)
                        finish()
                    } else {
                        setErrorHint(result.description)
                    }
                }, { e ->
                    iBaseActivity.dismissPGDialog()
                    setErrorHint(getString(R.string.net_err_op_failed))
                })
    }

    fun setErrorHint(hint: String?) {
        // A null or empty hint clears the line.
        findViewById<TextView>(R.id.tv_error_hint).text = hint
    }

    companion object {
        const val NAMESPACE_REQ = "http://akey.im/protocol/xmpp/iq/phonenumberchangerequest"
        const val NAMESPACE_CHANGE = "http://akey.im/protocol/xmpp/iq/phonenumberchange"
    }
}
