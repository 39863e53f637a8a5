/*
 * Adds only a public constructor; the base class's constructor is visible inside ak.event alone.
 */
package ak.event;

/**
 * A toast asked for from a worker thread; the application shows it like the factory's.
 */
public class ToastEvent extends ToastEventFactory.ToastEvent {
    public ToastEvent(String text) {
        super(text);
    }
}
