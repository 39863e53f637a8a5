/*
 * Holds the server a login targets; it stays null until setServer is called.
 */
package ak.im.module;

/**
 * What a login is made against: the chosen server.
 */
public class LoginConfig {
    private ServerConfig server;

    public ServerConfig getServer() {
        return server;
    }

    public void setServer(ServerConfig server) {
        this.server = server;
    }
}
