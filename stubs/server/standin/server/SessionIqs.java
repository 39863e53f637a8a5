// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the session IQs. sessionstick (#set keeps or drops a user's pinned conversation, #query lists
// them), messageread (records a read receipt and tells the peer) and messagedestroy (drops the held messages
// between the two users and tells the peer), messagereport (records a reported message), thirdappinfo (an app
// known to share into the app, by its id). A "with" that is not a known user (or, for pins, group) gets returnCode 1.
package standin.server;

import com.asim.protobuf.Akeychat;

import java.util.List;

final class SessionIqs {
    static final String READ_NS = "http://akey.im/protocol/xmpp/message/read";
    static final String DESTROY_NS = "http://akey.im/protocol/xmpp/message/remotedestroy";

    private final StandInServer server;
    private final ServerData data;

    private SessionIqs(StandInServer server) {
        this.server = server;
        this.data = server.data();
    }

    static void register(StandInServer server) {
        SessionIqs iqs = new SessionIqs(server);
        server.registerIq("sessionstick", (ns, user, type, req) -> ns.endsWith("#query") ? iqs.pins(user) : iqs.stick(user, req));
        server.registerIq("messageread", (ns, user, type, req) -> iqs.read(user, req));
        server.registerIq("messagedestroy", (ns, user, type, req) -> iqs.destroy(user, req));
        server.registerIq("messagereport", (ns, user, type, req) -> iqs.report(user, req));
        server.registerIq("thirdappinfo", (ns, user, type, req) -> iqs.thirdApp(Akeychat.ThirdAppInfoRequest.parseFrom(req).getAppId()));
    }

    private byte[] thirdApp(String appId) {
        String base = "http://127.0.0.1:" + server.httpPort() + "/"; // the logos are on the HTTP side
        for (ServerData.ThirdApp app : data.thirdApps) {
            if (app.appId.equals(appId)) {
                return Akeychat.ThirdAppInfoResponse.newBuilder().setResult(ok()).setAppName(app.appName)
                        .setAppLogo(base + app.appLogo).setSmallAppLogo(base + app.smallAppLogo).build().toByteArray();
            }
        }
        return Akeychat.ThirdAppInfoResponse.newBuilder().setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(1)
                .setDescription("unknown app " + appId)).build().toByteArray();
    }

    private byte[] stick(String user, byte[] req) throws Exception {
        Akeychat.SessionStick stick = Akeychat.SessionStickRequest.parseFrom(req).getStick();
        Akeychat.OpBaseResult result = check(stick.getWith());
        if (result.getReturnCode() == 0) data.pin(user, stick.getWith(), stick.getChatType(), stick.getStickTime());
        return Akeychat.SessionStickResponse.newBuilder().setResult(result).build().toByteArray();
    }

    private byte[] pins(String user) {
        Akeychat.SessionStickQueryResponse.Builder answer = Akeychat.SessionStickQueryResponse.newBuilder().setResult(ok());
        for (ServerData.Pin p : data.pins(user)) {
            answer.addSticks(Akeychat.SessionStick.newBuilder().setWith(p.with).setChatType(p.chatType).setStickTime(p.stickTime));
        }
        return answer.build().toByteArray();
    }

    private byte[] read(String user, byte[] req) throws Exception {
        Akeychat.MessageReadRequest r = Akeychat.MessageReadRequest.parseFrom(req);
        Akeychat.OpBaseResult result = check(r.getWith());
        if (result.getReturnCode() == 0) {
            data.recordRead(user, r.getWith(), r.getMessageIdsList());
            ServerData.User peer = data.userByJid(r.getWith()); // a group's reads go to no one
            if (peer != null) server.sendNotice(user, peer.name, "read", READ_NS, String.join(",", r.getMessageIdsList()));
        }
        return Akeychat.MessageReadResponse.newBuilder().setResult(result).build().toByteArray();
    }

    private byte[] destroy(String user, byte[] req) throws Exception {
        Akeychat.MessageDestroyRequest r = Akeychat.MessageDestroyRequest.parseFrom(req);
        Akeychat.OpBaseResult result = check(r.getWith());
        if (result.getReturnCode() == 0) {
            String peer = data.userByJid(r.getWith()).name;
            List<String> removed = server.removeHeld(user, peer, r.getMessageIdsList());
            data.recordDestroy(user, r.getWith(), r.getMessageIdsList(), removed);
            server.sendNotice(user, peer, "destroy", DESTROY_NS, String.join(",", r.getMessageIdsList()));
        }
        return Akeychat.MessageDestroyResponse.newBuilder().setResult(result).build().toByteArray();
    }

    private byte[] report(String user, byte[] req) throws Exception {
        Akeychat.MessageReportRequest r = Akeychat.MessageReportRequest.parseFrom(req);
        Akeychat.OpBaseResult result = check(r.getWith());
        if (result.getReturnCode() == 0) data.recordReport(user, r.getWith(), r.getMessageId(), r.getType(), r.getContent());
        return Akeychat.MessageReportResponse.newBuilder().setResult(result).build().toByteArray();
    }

    private Akeychat.OpBaseResult check(String with) {
        if (data.userByJid(with) != null) return ok();
        if (with.endsWith("@" + GroupIqs.MUC_DOMAIN) && data.group(with.split("@")[0]) != null) return ok();
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(1).setDescription("unknown user " + with).build();
    }

    private static Akeychat.OpBaseResult ok() {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).build();
    }
}
