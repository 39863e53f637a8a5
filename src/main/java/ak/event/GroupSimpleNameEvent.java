/*
 * Immutable event with one public final simple name, which may be null.
 */
package ak.event;

/**
 * A group's data changed; null simpleName means any group.
 */
public class GroupSimpleNameEvent {
    public final String simpleName;

    public GroupSimpleNameEvent(String simpleName) {
        this.simpleName = simpleName;
    }
}
