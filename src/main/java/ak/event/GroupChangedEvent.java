package ak.event;

/**
 * A group's view-member-info setting changed.
 */
public class GroupChangedEvent {
    private final ak.im.module.Group g;

    public GroupChangedEvent(ak.im.module.Group g) {
        this.g = g;
    }

    public ak.im.module.Group getG() {
        return g;
    }
}
