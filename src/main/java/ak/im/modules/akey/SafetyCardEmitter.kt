package ak.im.modules.akey

import ak.im.R
import ak.im.utils.ChatUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SafetyCardEmitter(private val mapper: PermissionCardMapper) : ObservableOnSubscribe<String> {
    /**
     * A missing card, an exception and a channel that fails to open all emit the same
     * asck_not_found error.
     */
    override fun subscribe(sub: ObservableEmitter<String>) {
        val open: Boolean
        open = try {
            if (mapper.safetyCard == null) {
                sub.onError(Throwable(mapper.context.getString(R.string.asck_not_found)))
                return
            }
            mapper.safetyCard!!.openChannel()
        } catch (e: Exception) {
            ChatUtils.logException(e)
            sub.onError(Throwable(mapper.context.getString(R.string.asck_not_found)))
            return
        }

        if (!open) {
            //打开通道失败
            sub.onError(Throwable(mapper.context.getString(R.string.asck_not_found)))
            return
        }

        // The card info is read while the channel is open. The channel is closed before
        // completing, also when reading or delivering the info throws.
        try {
            sub.onNext(mapper.safetyCard!!.cardInfo)
        } finally {
            mapper.safetyCard!!.closeChannel()
        }
        sub.onComplete()
    }
}
