/*
 * A public-field holder for a bot; stick and stickTime stay 0 unless set.
 */
package ak.im.module;

/**
 * A followed bot: its name, display name and when its conversation was pinned (0 = not).
 */
public class BotInfo {
    public String name;
    public String nickName;
    /** The bot's id inside the server (what a card names it by). */
    public String innerId;
    public long stick;
    public long stickTime;
}
