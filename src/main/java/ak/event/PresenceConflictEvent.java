package ak.event;

/**
 * The account logged in elsewhere with the same resource.
 */
public class PresenceConflictEvent {
}
