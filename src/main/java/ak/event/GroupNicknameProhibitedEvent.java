/*
 * Immutable event carrying one prohibit flag, fixed at construction and read through getProhibit.
 */
package ak.event;

/**
 * Whether members may set their nickname in the group.
 */
public class GroupNicknameProhibitedEvent {
    private final boolean prohibit;

    public GroupNicknameProhibitedEvent(boolean prohibit) {
        this.prohibit = prohibit;
    }

    public boolean getProhibit() {
        return prohibit;
    }
}
