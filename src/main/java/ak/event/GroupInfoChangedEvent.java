/*
 * Immutable event carrying the affected group object, fixed at construction and returned by
 * getGroup.
 */
package ak.event;

/**
 * A group's member-hide setting changed.
 */
public class GroupInfoChangedEvent {
    private final ak.im.module.Group group;

    public GroupInfoChangedEvent(ak.im.module.Group group) {
        this.group = group;
    }

    public ak.im.module.Group getGroup() {
        return group;
    }
}
