/*
 * Each run() takes one second off and then either reschedules itself one second later or ends.
 * cancel() stops a running countdown through the same Handler that start() was given by
 * TaskWorker.
 */
package ak.worker;

/**
 * A countdown of whole seconds run on a TaskWorker: onTick with the seconds left each second,
 * then onEnd; onCancel when the worker goes first.
 */
public class CountDownHandler implements Runnable {
    private final CountDownListener listener;
    private int left;
    private android.os.Handler handler;

    public CountDownHandler(int seconds, CountDownListener listener) {
        this.left = seconds;
        this.listener = listener;
    }

    void start(android.os.Handler handler) {
        this.handler = handler;
        handler.postDelayed(this, 1000);
    }

    void cancel() {
        if (handler != null && left > 0) {
            handler.removeCallbacks(this);
            listener.onCancel();
        }
    }

    @Override
    public void run() {
        // Started with 3 seconds, it calls onTick(2), then onTick(1), then onEnd at the third
        // second. onTick never gets 0, and a 1-second countdown ends with no tick.
        left--;
        if (left > 0) {
            listener.onTick(left);
            handler.postDelayed(this, 1000);
        } else {
            listener.onEnd();
        }
    }
}
