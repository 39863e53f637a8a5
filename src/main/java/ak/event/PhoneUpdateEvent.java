package ak.event;

/**
 * A phone number shown changed.
 */
public class PhoneUpdateEvent {
}
