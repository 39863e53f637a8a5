package ak.event;

/**
 * A group's avatar changed.
 */
public class GroupAvatarChangedEvent {
}
