/*
 * Forwards each emitted detection result to the launcher activity's login handler.
 */
package app.im.ui.activity

import ak.rx.BaseObserver
import app.smack.DetectResult

class AKeyLoginResultObserver(private val activity: AKeyLauncherActivity) : BaseObserver<DetectResult>() {

    override fun onNext(event: DetectResult) {
        // Throws if loginHandler is still null when a result arrives.
        activity.loginHandler!!.handleLoginResult(event)
    }
}
