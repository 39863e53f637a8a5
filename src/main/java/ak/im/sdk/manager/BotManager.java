/*
 * Keeps the followed bots in a concurrent map by bot name. At login the map is refilled by a
 * blocking protobuf IQ query with the followed type and an empty key. searchBotFromServer builds
 * that query for any key and type. stickBot pins a bot conversation through ContactManager's
 * shared pin request and updates the cached bot only after the server accepts.
 */
package ak.im.sdk.manager;

import java.util.List;
import java.util.ArrayList;
import org.jivesoftware.smack.packet.IQ;
import io.reactivex.Observable;
import com.asim.protobuf.Akeychat;
import app.smack.ProtobufIQ;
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

    /**
     * The bots the user follows, as the server gives them (after login); none when it does not answer.
     */
    public void loadFollowedBots() {
        // Cleared before the blocking query, so isFollowBot answers false until the refill
        // finishes.
        bots.clear();
        // Blocks until the server answers. An error becomes an empty list, leaving no bot
        // followed, and for equal names the last one wins.
        for (BotInfo bot : searchBotFromServer("", Akeychat.BotQueryRequestType.BotFollowedType).onErrorReturnItem(new ArrayList<>()).blockingFirst()) {
            bots.put(bot.name, bot);
        }
    }

    public boolean isFollowBot(String name) {
        return bots.containsKey(name);
    }

    public BotInfo getBotByName(String name) {
        return bots.get(name);
    }

    public void stickBot(String name, long stickTime) {
        BotInfo bot = bots.get(name);
        // The pin is sent even for a name not followed. The cached bot, if any, changes only in
        // the callback, which runs on an io thread after a zero return code.
        ContactManager.stickSessionAsync(ChatUtils.getBotJid(name), "bot", stickTime, () -> {
            if (bot != null) {
                bot.stick = stickTime;
                bot.stickTime = stickTime;
            }
        });
    }

    /**
     * The bots the server finds for the key.
     */
    public Observable<List<BotInfo>> searchBotFromServer(String key, Akeychat.BotQueryRequestType type) {
        // Cold: no request goes out until subscription, and a request or parse failure reaches
        // onError.
        return Observable.fromCallable(() -> {
            Akeychat.BotQueryResponse response = Akeychat.BotQueryResponse.parseFrom(ProtobufIQ.request("botquery",
                    "http://akey.im/protocol/xmpp/iq/botquery",
                    Akeychat.BotQueryRequest.newBuilder().setType(type).setKey(key).build(), IQ.Type.get));
            List<BotInfo> list = new ArrayList<>();
            // Each account supplies only name, nick name and inner id; the other BotInfo fields
            // keep their defaults.
            for (Akeychat.SearchedAccount account : response.getBotsList()) {
                BotInfo bot = new BotInfo();
                bot.name = account.getName();
                bot.nickName = account.getNickName();
                bot.innerId = account.getInnerId();
                list.add(bot);
            }
            return list;
        });
    }
}
