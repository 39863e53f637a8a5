/*
 * Event with one public final src string, built only through the static factory.
 */
package ak.event;

/**
 * The connection to the server went or came back; src tells who noticed.
 */
public class NetChangeEvent {
    public final String src;

    private NetChangeEvent(String src) {
        this.src = src;
    }

    /**
     * Returns a new event on every call; nothing is cached.
     */
    public static NetChangeEvent getInstance(String src) {
        return new NetChangeEvent(src);
    }
}
