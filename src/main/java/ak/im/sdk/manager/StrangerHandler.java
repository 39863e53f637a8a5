/*
 * Handles a stranger who has just become a friend.
 */
package ak.im.sdk.manager;

import ak.im.module.User;

/**
 * A stranger became a friend: StrangerTipTask drops him from the strangers and writes the tip, on
 * the database thread. Needs the core service running (MessageListenerManager.service).
 */
final class StrangerHandler {
    final MessageListenerManager manager;

    StrangerHandler(MessageListenerManager manager) {
        this.manager = manager;
    }

    void becameFriend(User user) {
        // When the core service is running, the database task both records the tip and drops him;
        // otherwise he is only removed from memory.
        if (manager.service != null) {
            MessageManager.getInstance().addDBHandler(new StrangerTipTask(this, user));
        } else {
            ContactManager.getInstance().removeOneStrangerFromRam(user.getName());
        }
    }
}
