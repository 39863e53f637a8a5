/*
 * Forwards the resend countdown to the unbind activity: each tick passes the seconds left to
 * updateCountdown, the end calls onResendTimeout, and cancellation is ignored.
 */
package app.ui.activity.settings;

import ak.worker.CountDownListener;

class SmsCountdownListener implements CountDownListener {
    final ResendSmsClickListener clickListener;

    SmsCountdownListener(ResendSmsClickListener clickListener) {
        this.clickListener=clickListener;
    }

    @Override
    public void onCancel() {}

    @Override
    public void onEnd() {
        clickListener.activity.onResendTimeout();
    }

    @Override
    public void onTick(int secondsLeft) {
        clickListener.activity.updateCountdown(secondsLeft);
    }
}
