/*
 * Turns an Rx event, whatever its value, into a call to the sign-up success screen's gotoLogin.
 */
package app.im.ui.activity

import io.reactivex.functions.Consumer

class GotoLoginClickConsumer(private val activity: SignUpSuccessActivity) : Consumer<Any> {
    override fun accept(t: Any) {
        activity.gotoLogin()
    }
}
