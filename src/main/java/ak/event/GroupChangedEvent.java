/*
 * Immutable event carrying the changed group object, set once and returned by getGroup.
 */
package ak.event;

/**
 * A group's view-member-info setting changed.
 */
public class GroupChangedEvent {
    private final ak.im.module.Group group;

    public GroupChangedEvent(ak.im.module.Group group) {
        this.group = group;
    }

    public ak.im.module.Group getGroup() {
        return group;
    }
}
