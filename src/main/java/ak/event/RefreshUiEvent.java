/*
 * Event pairing a user with a redraw flag.
 */
package ak.event;

import ak.im.module.User;

/**
 * Shown data of a user changed; refreshLocal asks to redraw from what is held locally.
 */
public class RefreshUiEvent {
    /**
     * Not final, unlike user, so a receiver can change it on the shared event object.
     */
    public boolean refreshLocal;
    public final User user;

    public RefreshUiEvent(boolean refreshLocal, User user) {
        this.refreshLocal = refreshLocal;
        this.user = user;
    }
}
