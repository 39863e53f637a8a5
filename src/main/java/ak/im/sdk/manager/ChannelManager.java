/*
 * Caches the followed channels by channel name in a concurrent map. The cache is rebuilt at login
 * from a blocking protobuf IQ query with the followed type and an empty key.
 * searchChannelFromServer produces that query for any key and type as a deferred Observable.
 * stickChannel pins a channel conversation through the pin request that ContactManager shares,
 * touching the cached channel only after the server's acceptance.
 */
package ak.im.sdk.manager;

import java.util.List;
import java.util.ArrayList;
import org.jivesoftware.smack.packet.IQ;
import io.reactivex.Observable;
import com.asim.protobuf.Akeychat;
import app.smack.ProtobufIQ;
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

    /**
     * The channels the user follows, as the server gives them (after login); none when it does not answer.
     */
    public void loadFollowedChannels() {
        // Emptied before the query runs, so every lookup misses until the server's list has been
        // put back.
        channels.clear();
        // blockingFirst holds the calling thread until the answer comes. A failed query yields an
        // empty list, so no channel counts as followed afterwards, and a repeated name overwrites
        // the earlier entry.
        for (ChannelInfo channel : searchChannelFromServer("", Akeychat.ChannelQueryRequestType.ChannelFollowedType).onErrorReturnItem(new ArrayList<>()).blockingFirst()) {
            channels.put(channel.name, channel);
        }
    }

    public boolean isFollowChannel(String name) {
        return channels.containsKey(name);
    }

    public ChannelInfo getChannelByName(String name) {
        return channels.get(name);
    }

    public void stickChannel(String name, long stickTime) {
        ChannelInfo channel = channels.get(name);
        // The channel JID comes from ChatUtils, and the request is sent whether or not the name is
        // followed. Both stick fields of a cached channel take stickTime, on an io thread, once
        // the return code is zero.
        ContactManager.stickSessionAsync(ChatUtils.getChannelJid(name), "channel", stickTime, () -> {
            if (channel != null) {
                channel.stick = stickTime;
                channel.stickTime = stickTime;
            }
        });
    }

    /**
     * The channels the server finds for the key.
     */
    public Observable<List<ChannelInfo>> searchChannelFromServer(String key, Akeychat.ChannelQueryRequestType type) {
        // Nothing is sent before subscription. A failing request or an unparsable answer arrives
        // as onError.
        return Observable.fromCallable(() -> {
            Akeychat.ChannelQueryResponse response = Akeychat.ChannelQueryResponse.parseFrom(ProtobufIQ.request("channelquery",
                    "http://akey.im/protocol/xmpp/iq/channelquery",
                    Akeychat.ChannelQueryRequest.newBuilder().setType(type).setKey(key).build(), IQ.Type.get));
            List<ChannelInfo> list = new ArrayList<>();
            // Channels arrive as searched accounts; only their name, nick name and inner id are
            // carried over.
            for (Akeychat.SearchedAccount account : response.getChannelsList()) {
                ChannelInfo channel = new ChannelInfo();
                channel.name = account.getName();
                channel.nickName = account.getNickName();
                channel.innerId = account.getInnerId();
                list.add(channel);
            }
            return list;
        });
    }
}
