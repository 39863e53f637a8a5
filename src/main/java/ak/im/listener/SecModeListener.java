/*
 * A single-method callback, usable as a lambda, that takes the result code of a passcode check.
 */
package ak.im.listener;

/** Told the outcome of a key's passcode check, as a code. */
public interface SecModeListener {
    void onResult(int result);
}
