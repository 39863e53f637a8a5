package ak.event;

import ak.im.module.Group;

public class GroupAvatarComposeCompleteEvent {
    private final Group g;

    public GroupAvatarComposeCompleteEvent(Group g) {
        this.g = g;
    }

    public Group getG() {
        return g;
    }
}
