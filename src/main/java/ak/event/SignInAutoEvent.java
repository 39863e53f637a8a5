/*
 * Immutable event with one flag, fixed at construction and read through getAuto.
 */
package ak.event;

/**
 * A group's automatic sign-in changed.
 */
public class SignInAutoEvent {
    private final boolean auto;

    public SignInAutoEvent(boolean auto) {
        this.auto = auto;
    }

    public boolean getAuto() {
        return auto;
    }
}
