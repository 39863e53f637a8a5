/*
 * An immutable wrapper around a session id that the constructor sets once.
 */
package ak.im.module;

/**
 * A conversation's session as the server names it (for its cloud drive).
 */
public class AKSession {
    private final String sessionId;

    public AKSession(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
