/*
 * A one-method callback carrying one boolean outcome.
 */
package ak.worker;

/** Told whether an operation succeeded. */
public interface ResultCallback {
    void onResult(boolean result);
}
