/*
 * A no-argument callback, usable as a lambda, fired when an action completes.
 */
package ak.im.listener;

/**
 * Something finished; the holder may refresh.
 */
public interface ActionCallback {
    void callback();
}
