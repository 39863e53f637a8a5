/*
 * Immutable event holding the removed contact's User in a public final field.
 */
package ak.event;

import ak.im.module.User;

/**
 * The user is no longer a contact.
 */
public class UserDeletedEvent {
    public final User user;

    public UserDeletedEvent(User user) {
        this.user = user;
    }
}
