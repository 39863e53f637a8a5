/*
 * Immutable event pairing an action string with a channel name, both public final.
 */
package ak.event;

public class ChannelEvent {
    public final String action;
    public final String channelName;

    public ChannelEvent(String action, String channelName) {
        this.action = action;
        this.channelName = channelName;
    }
}
