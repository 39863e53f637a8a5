package ak.im.sdk.manager;

import ak.im.module.ChannelInfo;
import ak.im.utils.ChatUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The channels the user follows, by name.
 */
public class ChannelManager {
    private static final ChannelManager instance = new ChannelManager();
    private final Map<String, ChannelInfo> channels = new ConcurrentHashMap<>();

    public static ChannelManager getSingleton() {
        return instance;
    }

    public boolean isFollowChannel(String name) {
        return channels.containsKey(name);
    }

    public ChannelInfo getChannelByName(String name) {
        return channels.get(name);
    }

    public void stickChannel(String name, long stickTime) {
        ChannelInfo channel = channels.get(name);
        ContactManager.stickSessionAsync(ChatUtils.getChannelJid(name), "channel", stickTime, () -> {
            if (channel != null) {
                channel.stick = stickTime;
                channel.stickTime = stickTime;
            }
        });
    }
}
