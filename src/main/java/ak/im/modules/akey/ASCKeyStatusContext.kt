/*
 * Keeps the current ASCKey status and reports each change to an IASCKeyStatus callback.
 * refreshCurrentStatus runs the safety card check asynchronously. It passes the outcome, together
 * with the binding flag and this context, to StatusSuccessConsumer or StatusErrorConsumer.
 * setStatus stores the status and calls the matching callback method.
 */
package ak.im.modules.akey

import ak.im.uitls.applyObservableAsync

class ASCKeyStatusContext private constructor(private val status: IASCKeyStatus) {
    private var ascKey: ASCKey = ASCKey.newInstance()
    /**
     * getAsckeyStatus returns UNBINDING_OFFLINE until setStatus is first called.
     */
    private var ascKeyStatus: ASCKeyStatus = ASCKeyStatus.UNBINDING_OFFLINE

    fun refreshCurrentStatus() {
        // Read before the asynchronous check starts, so both consumers get the binding state from
        // the time of the call.
        val bindingASCKey = ASCKey.isBindingASCKey()
        ascKey.checkSafetyCard()
                .compose(applyObservableAsync())
                .subscribe(
                        StatusSuccessConsumer(this,bindingASCKey),
                        StatusErrorConsumer(this,bindingASCKey))
    }

    fun getAsckeyStatus(): ASCKeyStatus {
        return ascKeyStatus
    }

    fun setStatus(ascKeyStatus: ASCKeyStatus) {
        this.ascKeyStatus = ascKeyStatus
        when (ascKeyStatus) {
            ASCKeyStatus.UNBINDING_OFFLINE -> this.status.unBindingOffline()
            ASCKeyStatus.UNBINDING_ONLINE -> this.status.unBindingOnline()
            ASCKeyStatus.BINDING_OFFLINE -> this.status.bindingOffline()
            ASCKeyStatus.BINDING_ONLINE -> this.status.bindingOnline()
            ASCKeyStatus.BINDING_ONLINE_DIFF->this.status.bindingOnLineDiff()
            else -> this.status.unBindingOffline()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(status: IASCKeyStatus): ASCKeyStatusContext {
            return ASCKeyStatusContext(status)
        }
    }
}
