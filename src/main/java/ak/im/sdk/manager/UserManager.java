/*
 * Holds the logged-in user in one process-wide instance, set by setUserMe and read through
 * getUserMe or getUsername. The two static checks read the chosen server from AppConfigManager on
 * each call, so they follow a server switch at once, and they answer false while no server is
 * chosen.
 */
package ak.im.sdk.manager;

import ak.im.module.ServerConfig;
import ak.im.module.User;

/**
 * The logged-in user.
 */
public class UserManager {
    private static final UserManager instance = new UserManager();
    private User userMe;

    public static UserManager getInstance() {
        return instance;
    }

    public User getUserMe() {
        return userMe;
    }

    public void setUserMe(User userMe) {
        this.userMe = userMe;
    }

    public String getUsername() {
        // Gives null both before any user is set and after the user is set to null.
        return userMe == null ? null : userMe.getName();
    }

    /**
     * Whether the chosen server offers channels.
     */
    public static boolean isSupportChannel() {
        ServerConfig server = AppConfigManager.getInstance().getServer();
        return server != null && server.isSupportChannel();
    }

    /**
     * Whether the chosen server offers bots.
     */
    public static boolean isSupportBot() {
        ServerConfig server = AppConfigManager.getInstance().getServer();
        return server != null && server.isSupportBot();
    }
}
