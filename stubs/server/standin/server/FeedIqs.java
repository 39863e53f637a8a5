// Stand-in server (a replacement for the real server, for runs and tests).
// This file: bots and channels (seeded under "bots" and "channels" in seed.json). botquery and channelquery
// find them by their id inside the server (their name, type 0), by a keyword in the name or display name
// (type 1), or give those the asking user follows (type 2, after login). Their messages: StandInServer.deliver.
package standin.server;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

final class FeedIqs {
    static void register(StandInServer server) {
        ServerData data = server.data();
        server.registerIq("botquery", (ns, user, type, req) -> {
            Akeychat.BotQueryRequest r = Akeychat.BotQueryRequest.parseFrom(req);
            return Akeychat.BotQueryResponse.newBuilder().setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0))
                    .addAllBots(find(data.bots, user, r.getTypeValue(), r.getKey())).build().toByteArray();
        });
        server.registerIq("channelquery", (ns, user, type, req) -> {
            Akeychat.ChannelQueryRequest r = Akeychat.ChannelQueryRequest.parseFrom(req);
            return Akeychat.ChannelQueryResponse.newBuilder().setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0))
                    .addAllChannels(find(data.channels, user, r.getTypeValue(), r.getKey())).build().toByteArray();
        });
    }

    private static List<Akeychat.SearchedAccount> find(List<ServerData.Feed> feeds, String user, int type, String key) {
        List<Akeychat.SearchedAccount> found = new ArrayList<>();
        for (ServerData.Feed f : feeds) {
            if (type == 0 ? f.name.equals(key) : type == 1 ? (f.name + " " + f.nickname).toLowerCase().contains(key.toLowerCase())
                    : f.followers.contains(user)) {
                found.add(Akeychat.SearchedAccount.newBuilder().setName(f.name).setNickName(f.nickname).setInnerId(f.name).build());
            }
        }
        return found;
    }
}
