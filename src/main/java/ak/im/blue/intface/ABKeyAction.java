/*
 * A single-method callback, usable as a lambda, that runs once the Bluetooth key is open.
 */
package ak.im.blue.intface;

/** What to do with the Bluetooth key once it is open. */
public interface ABKeyAction {
    void run();
}
