/*
 * Immutable event carrying one Group reference, set in the constructor and returned by getGroup.
 */
package ak.event;

import ak.im.module.Group;

public class GroupAvatarComposeCompleteEvent {
    private final Group group;

    public GroupAvatarComposeCompleteEvent(Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }
}
