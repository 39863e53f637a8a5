/*
 * Turns an Rx tick index into the remaining countdown value for ChangePhoneActivity.
 */
package app.im.ui.activity

import io.reactivex.functions.Function

class CountdownMapper(private val activity: ChangePhoneActivity) : Function<Long, Long> {

    override fun apply(t: Long): Long {
        // With countdownStart 60, tick 0 maps to 59 and tick 59 maps to 0.
        return activity.countdownStart - t - 1L
    }
}
