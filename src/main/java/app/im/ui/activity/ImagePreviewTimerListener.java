/*
 * Handles the image preview countdown: each tick writes the remaining count into the activity's
 * countdown view. The end writes the destroy text and calls destroyPreview. Both run through
 * runOnUiThread so the views are touched on the main thread. Cancelling does nothing.
 */
package app.im.ui.activity;

import ak.im.R;
import ak.worker.CountDownListener;

class ImagePreviewTimerListener implements CountDownListener {

    final ImagePreviewActivity activity;

    ImagePreviewTimerListener(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onTick(final int timeRemaining) {
        activity.runOnUiThread(() -> activity.countdownView.setText(Integer
                .toString(timeRemaining)));


    }

    @Override
    public void onEnd() {
        activity.runOnUiThread(() -> {
            activity.countdownView.setText(activity.getResources().getString(
                    R.string.destory));
            activity.destroyPreview();
        });

    }
}
