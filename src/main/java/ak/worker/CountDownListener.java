/*
 * The callbacks come on the thread of the Handler that the countdown was started with.
 */
package ak.worker;

/**
 * Follows a CountDownHandler: each second's remaining count, the end, or a cancel.
 */
public interface CountDownListener {
    void onCancel();

    void onEnd();

    void onTick(int secondsLeft);
}
