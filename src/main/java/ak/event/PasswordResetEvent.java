package ak.event;

/**
 * The password was reset: the reset screens close.
 */
public class PasswordResetEvent {
}
