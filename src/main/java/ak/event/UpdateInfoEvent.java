/*
 * Immutable event holding the type string that tells what changed, read through getType.
 */
package ak.event;

/**
 * The logged-in user's own information changed (e.g. "update.info").
 */
public class UpdateInfoEvent {
    private final String type;

    public UpdateInfoEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
