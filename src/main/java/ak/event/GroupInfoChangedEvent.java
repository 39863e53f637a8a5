package ak.event;

/**
 * A group's member-hide setting changed.
 */
public class GroupInfoChangedEvent {
    private final ak.im.module.Group g;

    public GroupInfoChangedEvent(ak.im.module.Group g) {
        this.g = g;
    }

    public ak.im.module.Group getG() {
        return g;
    }
}
