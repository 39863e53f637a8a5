package ak.event;

/**
 * The account was created: the sign-up screens close.
 */
public class SignUpSuccessEvent {
}
