/*
 * A timer tick that sends the sign-up success screen on to login.
 */
package app.im.ui.activity

import io.reactivex.functions.Consumer

class AutoLoginTimerConsumer(private val activity: SignUpSuccessActivity) : Consumer<Long> {
    override fun accept(t: Long) {
        activity.gotoLogin()
    }
}
