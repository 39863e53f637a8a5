/*
 * Immutable event with one prohibit flag, set in the constructor and read through getProhibit.
 */
package ak.event;

/**
 * Whether members may see the group's info.
 */
public class GroupInfoProhibitedEvent {
    private final boolean prohibit;

    public GroupInfoProhibitedEvent(boolean prohibit) {
        this.prohibit = prohibit;
    }

    public boolean getProhibit() {
        return prohibit;
    }
}
