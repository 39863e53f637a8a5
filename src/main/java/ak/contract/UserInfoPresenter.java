package ak.contract;

import ak.im.module.Role;
import ak.im.module.User;

/**
 * The profile screen's actions that depend on roles.
 */
public interface UserInfoPresenter {
    /** Chat, or add as friend, as the user's role allows. */
    void chatByRole(Role role);

    /** Fetches the stranger from the server and gives his role (null when not found). */
    Role getStrangerResult(String jid, User user, String groupName);
}
