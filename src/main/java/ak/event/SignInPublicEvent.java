/*
 * Immutable event with one open flag, set in the constructor and read through getOpen.
 */
package ak.event;

/**
 * Whether a group's sign-in ranking is public changed.
 */
public class SignInPublicEvent {
    private final boolean open;

    public SignInPublicEvent(boolean open) {
        this.open = open;
    }

    public boolean getOpen() {
        return open;
    }
}
