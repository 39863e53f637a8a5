// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the groups. Each seeded group is a persistent room on chat.im.example (Vysper's MUC module
// relays its messages); mucroomlist lists a user's groups with their properties and members, and
// mucroomsetproperties changes a group's properties (owner and managers only), raising its version and
// telling every member (a message from the room carrying MucRoomUpdatePresenceMessage).
package standin.server;

import com.asim.protobuf.Akeychat;

import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Conference;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Room;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.RoomType;

final class GroupIqs {
    static final String MUC_DOMAIN = "chat." + StandInServer.DOMAIN;

    private final StandInServer server;
    private final ServerData data;
    private long listVersion = 1;

    private GroupIqs(StandInServer server) {
        this.server = server;
        this.data = server.data();
    }

    static void register(StandInServer server, Conference conference) {
        GroupIqs iqs = new GroupIqs(server);
        for (ServerData.Group g : server.data().groups) {
            Akeychat.MucRoomSetPropertiesRequest.Builder p = Akeychat.MucRoomSetPropertiesRequest.newBuilder().setRoom(g.name)
                    .setSubject(g.subject).addAllMucroomManagers(g.managers);
            if (g.news != null) p.setNews(g.news);
            g.properties = p.build();
            Room room = conference.findOrCreateRoom(new EntityImpl(g.name, MUC_DOMAIN, null), g.subject, RoomType.Persistent, RoomType.Open, RoomType.Public);
            room.setRewriteDuplicateNick(false);
        }
        server.registerIq("mucroomlist", (ns, user, type, req) -> iqs.list(user));
        server.registerIq("mucroomsetproperties", (ns, user, type, req) -> iqs.set(user, req));
    }

    private synchronized byte[] list(String user) {
        Akeychat.MucRoomListResponse.Builder answer = Akeychat.MucRoomListResponse.newBuilder()
                .setResult(ok()).setListVersion(listVersion);
        for (ServerData.Group g : data.groupsOf(user)) {
            Akeychat.MucRoomInfo.Builder room = Akeychat.MucRoomInfo.newBuilder().setName(g.name + "@" + MUC_DOMAIN)
                    .setOwner(g.owner).setVersion(g.version).setProperties(g.properties);
            for (String member : g.members) {
                ServerData.User u = data.user(member);
                room.addMembers(Akeychat.MucMemberInfo.newBuilder().setUsername(member).setNickname(u == null ? member : u.nickname));
            }
            answer.addRooms(room);
        }
        return answer.build().toByteArray();
    }

    private synchronized byte[] set(String user, byte[] req) throws Exception {
        Akeychat.MucRoomSetPropertiesRequest r = Akeychat.MucRoomSetPropertiesRequest.parseFrom(req);
        ServerData.Group g = data.group(r.getRoom().split("@")[0]);
        Akeychat.OpBaseResult result;
        if (g == null) {
            result = fail("no group " + r.getRoom());
        } else if (!g.owner.equals(user) && !g.managers.contains(user)) {
            result = fail(user + " may not change " + g.name);
        } else {
            Akeychat.MucRoomSetPropertiesRequest.Builder p = g.properties.toBuilder().mergeFrom(r);
            if (r.getMucroomManagersCount() > 0 || r.getEmptyMucroomManagers()) {
                p.clearMucroomManagers().addAllMucroomManagers(r.getMucroomManagersList());
                g.managers = new java.util.ArrayList<>(r.getMucroomManagersList());
            }
            if (r.getBanSpeakMembersCount() > 0 || r.getEmptyBanSpeakMembers()) {
                p.clearBanSpeakMembers().addAllBanSpeakMembers(r.getBanSpeakMembersList());
            }
            g.properties = p.clearEmptyMucroomManagers().clearEmptyBanSpeakMembers().build();
            g.version++;
            listVersion++;
            result = ok();
            byte[] update = Akeychat.MucRoomUpdatePresenceMessage.newBuilder().setVersioncode(g.version)
                    .setListversioncode(listVersion).setUpdateFields(r).build().toByteArray();
            for (String member : g.members) server.sendGroupUpdate(member, g.name, user, update);
        }
        return Akeychat.MucRoomSetPropertiesResponse.newBuilder().setResult(result).build().toByteArray();
    }

    private static Akeychat.OpBaseResult ok() {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).build();
    }

    private static Akeychat.OpBaseResult fail(String why) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(1).setDescription(why).build();
    }
}
