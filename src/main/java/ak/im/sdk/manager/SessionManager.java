package ak.im.sdk.manager;

/**
 * The conversations of the logged-in user.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Forgets the conversations held in memory, e.g. when another server is chosen.
     */
    public void destroy() {
    }
}
