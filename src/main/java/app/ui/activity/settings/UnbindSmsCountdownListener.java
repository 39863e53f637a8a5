/*
 * Receives the countdown started in the activity's init and forwards it: each tick goes to
 * updateCountdown with the seconds left, the end goes to onResendTimeout, and cancellation does
 * nothing.
 */
package app.ui.activity.settings;

import ak.worker.CountDownListener;

    class UnbindSmsCountdownListener implements CountDownListener {
        final UnBindIngPhoneActivity activity;

        UnbindSmsCountdownListener(UnBindIngPhoneActivity activity) {
            this.activity=activity;
        }

        @Override
        public void onCancel() {}

        @Override
        public void onEnd() {
            activity.onResendTimeout();
        }

        @Override
        public void onTick(int secondsLeft) {
            activity.updateCountdown(secondsLeft);
        }
    }
