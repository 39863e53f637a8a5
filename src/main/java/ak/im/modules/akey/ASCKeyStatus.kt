/*
 * Defines the SIM security card's states and the RxJava steps that work one out. Their types chain
 * together: a Long tick maps to an RxPermissions requester, that maps to the card's String
 * reading, that maps to a Boolean match, and the consumers turn the Boolean into a state on an
 * ASCKeyStatusContext. The two emitters take the place of a reading when the card can't be read
 * and fail at once, so only the error path follows them. Each consumer also needs to know whether
 * the user has a card bound.
 */
package ak.im.modules.akey

import ak.application.AKApplication
import ak.event.ToastEventFactory
import ak.im.R
import ak.im.utils.EventBusUtils
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/** The SIM security card's state: bound to the user or not, and whether the card answers. */
enum class ASCKeyStatus { UNBINDING_OFFLINE, UNBINDING_ONLINE, BINDING_OFFLINE, BINDING_ONLINE, BINDING_ONLINE_DIFF }

/** A screen that shows the SIM card's state. */
interface IASCKeyStatus {
    /**
     * One callback for each ASCKeyStatus value, in the same order; a screen implements each one to
     * show that state.
     */
    fun unBindingOffline()
    fun unBindingOnline()
    fun bindingOffline()
    fun bindingOnline()
    fun bindingOnLineDiff()
}

/** Builds that don't read the card: it never answers. */
internal class NoPermissionEmitter(private val context: Context) : ObservableOnSubscribe<String> {
    override fun subscribe(sub: ObservableEmitter<String>) {
        // Fails at once with the not-found text as the message; when StatusErrorConsumer gets it,
        // it toasts that text and sets an offline state.
        sub.onError(Throwable(context.getString(R.string.asck_not_found)))
    }
}

/** Reading the phone's state was not allowed: the card can't be read. */
internal class PermissionDeniedEmitter(private val mapper: PermissionCardMapper) : ObservableOnSubscribe<String> {
    override fun subscribe(sub: ObservableEmitter<String>) {
        // Takes its Context from the mapper rather than from a field of its own; the message
        // becomes the toast text on the error path.
        sub.onError(Throwable(mapper.context.getString(R.string.asck_permission_denied)))
    }
}

/** Whether the card's value is the one the user is bound to. */
internal class SafetyCardCheck(private val ascKey: ASCKey) : Function<String, Observable<Boolean>> {
    /**
     * Plain string equality: any difference in case or spacing counts as a different card, and a
     * null on one side matches only a null on the other.
     */
    override fun apply(cardInfo: String): Observable<Boolean> = Observable.just(cardInfo == ascKey.getAscKeyValue())
}

/** After the delay, on the main thread: the permission requester of the screen on top. */
internal object TimerMapper : Function<Long, Observable<RxPermissions>> {
    /**
     * The tick value is ignored. The top activity must be a FragmentActivity, otherwise the cast
     * throws and the stream ends with that error.
     */
    override fun apply(t: Long): Observable<RxPermissions> =
            Observable.just(RxPermissions(AKApplication.getTopActivity() as FragmentActivity))
}

/** Reads the card, once the phone's state may be read. */
internal class SafetyCardLoader(private val ascKey: ASCKey) : Function<RxPermissions, Observable<String>> {
    /**
     * Passes the stored safetyCard together with the requester, and the card's reading flows on to
     * SafetyCardCheck.
     */
    override fun apply(rxPermissions: RxPermissions): Observable<String> = ascKey.requestSafetyCard(rxPermissions, ascKey.safetyCard)
}

/** The card answered: the same card as bound, another one, or the user has none bound. */
internal class StatusSuccessConsumer(private val context: ASCKeyStatusContext, private val binding: Boolean) : Consumer<Boolean> {
    override fun accept(same: Boolean) {
        // binding is checked first, so an unbound user is UNBINDING_ONLINE whatever same says;
        // e.g. binding true and same false give BINDING_ONLINE_DIFF.
        context.setStatus(if (!binding) ASCKeyStatus.UNBINDING_ONLINE else if (same) ASCKeyStatus.BINDING_ONLINE else ASCKeyStatus.BINDING_ONLINE_DIFF)
    }
}

/** The card didn't answer: says why, and the card counts as offline. */
internal class StatusErrorConsumer(private val context: ASCKeyStatusContext, private val binding: Boolean) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // e.message may be null, and it is passed to the toast unchanged.
        EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(e.message))
        // Only binding decides the state here: true gives BINDING_OFFLINE and false gives
        // UNBINDING_OFFLINE.
        context.setStatus(if (binding) ASCKeyStatus.BINDING_OFFLINE else ASCKeyStatus.UNBINDING_OFFLINE)
    }
}
