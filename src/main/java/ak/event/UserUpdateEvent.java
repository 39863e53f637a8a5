/*
 * Immutable event holding the user object and an int type; receivers check type to learn what
 * changed.
 */
package ak.event;

import ak.im.module.User;

/**
 * The own profile changed; type 1: the avatar.
 */
public class UserUpdateEvent {
    public final User user;
    public final int type;

    public UserUpdateEvent(User user, int type) {
        this.user = user;
        this.type = type;
    }
}
