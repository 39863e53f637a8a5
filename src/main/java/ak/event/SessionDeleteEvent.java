/*
 * Immutable event holding the deleted conversation's key.
 */
package ak.event;

/**
 * The conversation with "with" was deleted.
 */
public class SessionDeleteEvent {
    public final String with;

    public SessionDeleteEvent(String with) {
        this.with = with;
    }
}
