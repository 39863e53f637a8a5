package ak.event;

/**
 * The groups (and so the roles shown) changed.
 */
public class GroupListChangedEvent {
}
