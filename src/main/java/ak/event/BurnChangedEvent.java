/*
 * Immutable event carrying the changed group object, set once and returned as given.
 */
package ak.event;

/**
 * A group's burn-after-reading setting changed.
 */
public class BurnChangedEvent {
    private final ak.im.module.Group group;

    public BurnChangedEvent(ak.im.module.Group group) {
        this.group = group;
    }

    public ak.im.module.Group getGroup() {
        return group;
    }
}
