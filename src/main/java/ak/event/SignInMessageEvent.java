/*
 * Immutable event carrying the new message string, fixed at construction and read through
 * getMessage.
 */
package ak.event;

/**
 * A group's sign-in message changed.
 */
public class SignInMessageEvent {
    private final String message;

    public SignInMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
