/*
 * Immutable event pairing an action string with a bot name, both public final.
 */
package ak.event;

public class BotEvent {
    public final String action;
    public final String botName;

    public BotEvent(String action, String botName) {
        this.action = action;
        this.botName = botName;
    }
}
