package ak.event;

/**
 * The user's phone number or its visibility changed.
 */
public class PhoneUpdateEvent {
}
