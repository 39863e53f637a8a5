package ak.event;

/**
 * A friend's presence or a friend request changed.
 */
public class PresenceChangedEvent {
}
