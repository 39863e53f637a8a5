package ak.im.sdk.manager;

import ak.im.module.BotInfo;
import ak.im.utils.ChatUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bots the user follows, by name.
 */
public class BotManager {
    private static final BotManager instance = new BotManager();
    private final Map<String, BotInfo> bots = new ConcurrentHashMap<>();

    public static BotManager getSingleton() {
        return instance;
    }

    public boolean isFollowBot(String name) {
        return bots.containsKey(name);
    }

    public BotInfo getBotByName(String name) {
        return bots.get(name);
    }

    public void stickBot(String name, long stickTime) {
        BotInfo bot = bots.get(name);
        ContactManager.stickSessionAsync(ChatUtils.getBotJid(name), "bot", stickTime, () -> {
            if (bot != null) {
                bot.stick = stickTime;
                bot.stickTime = stickTime;
            }
        });
    }
}
