// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the groups. Each seeded group is a persistent room on chat.im.example (Vysper's MUC module
// relays its messages); mucroomlist lists a user's groups with their properties and members, and
// mucroomsetproperties changes a group's properties (owner and managers only), raising its version and
// telling every member (a message from the room carrying MucRoomUpdatePresenceMessage); a member sets
// an alias (mucroomalias) or push (mucroompush), leaves (mucroomquit); the owner hands the group over
// (mucroomtransfer), dissolves it (mucroomdestroy) or copies it with its members (mucroomcopy); the owner or a
// manager removes members (mucroomkick).
// mucroompublic lists the public groups for anyone, mucroomquery gives one group by its name (a group code or card); mucreview gives a group review to its members, mucreviewcreate
// has a member launch one (a subject is needed; the members are told, the message naming the review); a member's
// scores and feedback are kept as their device would give them (review); clearscreen (the owner) empties a room's history.
// A member invites a user (a notice, sent as a message from the server); mucnotices lists the
// user's notices and mucnoticeanswer accepts (the user joins) or rejects one.
// A member's coming and going reach the other members as the room's presence of that member.
package standin.server;

import com.asim.protobuf.Akeychat;

import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Conference;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.DiscussionHistory;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Room;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.RoomType;

final class GroupIqs {
    static final String MUC_DOMAIN = "chat." + StandInServer.DOMAIN;

    private final StandInServer server;
    private final ServerData data;
    private Conference conference;
    private long listVersion = 1;

    private GroupIqs(StandInServer server) {
        this.server = server;
        this.data = server.data();
    }

    static GroupIqs register(StandInServer server, Conference conference) {
        GroupIqs iqs = new GroupIqs(server);
        iqs.conference = conference;
        for (ServerData.Group g : server.data().groups) {
            Akeychat.MucRoomSetPropertiesRequest.Builder p = Akeychat.MucRoomSetPropertiesRequest.newBuilder().setRoom(g.name)
                    .setSubject(g.subject).addAllMucroomManagers(g.managers);
            if (g.news != null) p.setNews(g.news);
            if (g.isPublic) p.setIsPublic(true);
            if (g.joinDirect) p.setAutoRequestAgree(true);
            g.properties = p.build();
            Room room = conference.findOrCreateRoom(new EntityImpl(g.name, MUC_DOMAIN, null), g.subject, RoomType.Persistent, RoomType.Open, RoomType.Public);
            room.setRewriteDuplicateNick(false);
        }
        server.registerIq("mucroomlist", (ns, user, type, req) -> iqs.list(user));
        server.registerIq("mucroomsetproperties", (ns, user, type, req) -> iqs.set(user, req));
        for (String op : new String[]{"mucroomalias", "mucroompush", "mucroomquit", "mucroomtransfer", "mucroomdestroy", "mucroomcopy", "mucroomkick"}) {
            server.registerIq(op, (ns, user, type, req) -> iqs.member(op, user, Akeychat.MucRoomMemberRequest.parseFrom(req)));
        }
        server.registerIq("mucroomautojoin", (ns, user, type, req) -> iqs.autoJoin(user, Akeychat.MucRoomMemberRequest.parseFrom(req)));
        server.registerIq("clearscreen", (ns, user, type, req) -> iqs.clearScreen(user, Akeychat.MucroomClearScreenRequest.parseFrom(req)));
        server.registerIq("mucreview", (ns, user, type, req) -> iqs.review(user, Akeychat.MucReviewQueryRequest.parseFrom(req).getId()));
        server.registerIq("mucreviewcreate", (ns, user, type, req) -> iqs.createReview(user, Akeychat.MucReviewCreateRequest.parseFrom(req)));
        server.registerIq("mucroompublic", (ns, user, type, req) -> iqs.publicGroups());
        server.registerIq("mucroomquery", (ns, user, type, req) -> iqs.query(Akeychat.MucRoomMemberRequest.parseFrom(req)));
        server.registerIq("mucnotices", (ns, user, type, req) -> iqs.notices(user));
        server.registerIq("mucnoticeanswer", (ns, user, type, req) -> iqs.answer(user, Akeychat.MucNoticeAnswerRequest.parseFrom(req)));
        return iqs;
    }

    /** The inviter (a member) invites the user into the group: a notice, which the server sends the user. */
    synchronized void invite(ServerData.Group g, String user, String inviter) {
        ServerData.Notice notice = new ServerData.Notice();
        notice.id = "notice-" + (data.notices.size() + 1);
        notice.group = g.name;
        notice.user = user;
        notice.inviter = inviter;
        data.notices.add(notice);
        ServerData.User from = data.user(inviter);
        server.sendNotice(user, notice.id, (from == null ? inviter : from.nickname) + " invites you into " + g.subject);
    }

    /** The owner clears the group's messages: the room keeps none for later readers. */
    private synchronized byte[] clearScreen(String user, Akeychat.MucroomClearScreenRequest r) throws Exception {
        ServerData.Group g = data.group(r.getMucroom().split("@")[0]);
        Akeychat.OpBaseResult result = g == null || !g.owner.equals(user) ? fail(user + " does not own " + r.getMucroom()) : ok();
        if (g != null && g.owner.equals(user)) {
            java.lang.reflect.Field items = DiscussionHistory.class.getDeclaredField("items"); // Vysper offers no way to empty it
            items.setAccessible(true);
            ((java.util.List<?>) items.get(conference.findRoom(new EntityImpl(g.name, MUC_DOMAIN, null)).getHistory())).clear();
        }
        return Akeychat.MucroomClearScreenResponse.newBuilder().setResult(result).build().toByteArray();
    }

    /** A group review for one of its group's members; an empty one for anyone else. */
    private synchronized byte[] review(String user, long id) {
        for (ServerData.Group g : data.groups) {
            for (ServerData.Review r : g.reviews) {
                if (r.id == id && g.members.contains(user)) {
                    Akeychat.MucReviewInfo.Builder info = Akeychat.MucReviewInfo.newBuilder().setId(r.id)
                            .setRoom(g.name + "@" + MUC_DOMAIN).setSubject(r.subject);
                    for (String item : r.items) info.addMucReviewItemList(Akeychat.MucReviewItem.newBuilder().setName(item));
                    Akeychat.MucReviewResult.Builder result = Akeychat.MucReviewResult.newBuilder();
                    for (ServerData.ReviewResult given : r.results) {
                        Akeychat.UserMucReviewResult.Builder one = Akeychat.UserMucReviewResult.newBuilder().setReviewer(given.reviewer);
                        if (given.feedback != null) one.setFeedback(given.feedback);
                        for (int i = 0; i < given.scores.size(); i++) {
                            one.addMucReviewItemList(Akeychat.MucReviewItem.newBuilder().setName(r.items.get(i)).setCurrentScore(given.scores.get(i)));
                        }
                        result.addUserReviewResultList(one);
                    }
                    return info.setResult(result).build().toByteArray();
                }
            }
        }
        return Akeychat.MucReviewInfo.getDefaultInstance().toByteArray();
    }

    /** A member launches a review in the group; the members are told. */
    private synchronized byte[] createReview(String user, Akeychat.MucReviewCreateRequest r) {
        ServerData.Group g = data.group(r.getRoom().split("@")[0]);
        Akeychat.MucReviewCreateResponse.Builder answer = Akeychat.MucReviewCreateResponse.newBuilder();
        if (g == null || !g.members.contains(user)) return answer.setResult(fail(user + " is not in " + r.getRoom())).build().toByteArray();
        if (r.getSubject().trim().isEmpty()) return answer.setResult(fail("A review needs a subject")).build().toByteArray();
        ServerData.Review review = new ServerData.Review();
        for (ServerData.Group each : data.groups) for (ServerData.Review old : each.reviews) review.id = Math.max(review.id, old.id);
        review.id++;
        review.subject = r.getSubject();
        for (Akeychat.MucReviewItem item : r.getMucReviewItemListList()) review.items.add(item.getName());
        for (Akeychat.AttachmentInfo file : r.getAttachmentsList()) review.attachments.add(file.getUrl());
        g.reviews.add(review);
        for (String member : g.members) server.sendReviewCreated(member, g.name, user, review.subject, review.id);
        return answer.setResult(ok()).setMucReviewId(review.id).build().toByteArray();
    }

    /** A member (user) gives the review (id) a score for each of its items and feedback (may be null). */
    synchronized void giveReview(String user, long id, java.util.List<Integer> scores, String feedback) {
        for (ServerData.Group g : data.groups) {
            for (ServerData.Review r : g.reviews) {
                if (r.id == id && g.members.contains(user)) {
                    ServerData.ReviewResult given = new ServerData.ReviewResult();
                    given.reviewer = user;
                    given.scores = scores;
                    given.feedback = feedback;
                    r.results.add(given);
                }
            }
        }
    }

    /** The review goes; the group's members are told. */
    synchronized void destroyReview(long id) {
        for (ServerData.Group g : data.groups) {
            if (g.reviews.removeIf(r -> r.id == id)) {
                for (String member : g.members) server.sendReviewDestroyed(member, g.name, id);
            }
        }
    }

    private synchronized byte[] publicGroups() {
        Akeychat.PublicGroupsResponse.Builder answer = Akeychat.PublicGroupsResponse.newBuilder();
        for (ServerData.Group g : data.groups) {
            if (g.properties.getIsPublic()) {
                answer.addRooms(Akeychat.MucRoomInfo.newBuilder().setName(g.name + "@" + MUC_DOMAIN).setOwner(g.owner)
                        .setProperties(Akeychat.MucRoomSetPropertiesRequest.newBuilder().setRoom(g.name).setSubject(g.subject)));
            }
        }
        return answer.setTotal(answer.getRoomsCount()).build().toByteArray();
    }

    /** One group by its name, for anyone: its name, owner, subject, notice, whether public and joined directly; none if unknown. */
    private synchronized byte[] query(Akeychat.MucRoomMemberRequest r) {
        ServerData.Group g = data.group(r.getRoom().split("@")[0]);
        Akeychat.MucRoomListResponse.Builder answer = Akeychat.MucRoomListResponse.newBuilder().setResult(ok());
        if (g != null) {
            Akeychat.MucRoomSetPropertiesRequest p = g.properties;
            answer.addRooms(Akeychat.MucRoomInfo.newBuilder().setName(g.name + "@" + MUC_DOMAIN).setOwner(g.owner).setVersion(g.version)
                    .setProperties(Akeychat.MucRoomSetPropertiesRequest.newBuilder().setRoom(g.name).setSubject(p.getSubject())
                            .setNews(p.getNews()).setIsPublic(p.getIsPublic()).setAutoRequestAgree(p.getAutoRequestAgree())));
        }
        return answer.build().toByteArray();
    }

    private synchronized byte[] notices(String user) {
        Akeychat.MucNoticeListResponse.Builder answer = Akeychat.MucNoticeListResponse.newBuilder();
        for (ServerData.Notice n : data.notices) {
            ServerData.Group g = data.group(n.group);
            if (n.user.equals(user) && g != null) {
                answer.addNotices(Akeychat.MucNotice.newBuilder().setId(n.id).setRoom(g.name + "@" + MUC_DOMAIN)
                        .setSubject(g.subject).setInviter(n.inviter).setStatus(n.status));
            }
        }
        return answer.build().toByteArray();
    }

    private synchronized byte[] answer(String user, Akeychat.MucNoticeAnswerRequest r) {
        Akeychat.MucRoomMemberResponse.Builder answer = Akeychat.MucRoomMemberResponse.newBuilder();
        ServerData.Notice notice = null;
        for (ServerData.Notice n : data.notices) if (n.id.equals(r.getId()) && n.user.equals(user)) notice = n;
        ServerData.Group g = notice == null ? null : data.group(notice.group);
        if (g == null || !"pending".equals(notice.status)) {
            return answer.setResult(fail("No open notice " + r.getId())).build().toByteArray();
        }
        notice.status = r.getAccept() ? "accepted" : "rejected";
        if (r.getAccept()) {
            join(g, user, notice.inviter);
        }
        return answer.setResult(ok()).setVersion(g.version).setListVersion(listVersion).setRoom(g.name + "@" + MUC_DOMAIN)
                .build().toByteArray();
    }

    /** The user comes into the group by a link, if it lets users join directly ("join_direct"). */
    private synchronized byte[] autoJoin(String user, Akeychat.MucRoomMemberRequest r) {
        ServerData.Group g = data.group(r.getRoom().split("@")[0]);
        Akeychat.MucRoomMemberResponse.Builder answer = Akeychat.MucRoomMemberResponse.newBuilder();
        if (g == null) {
            return answer.setResult(fail("no group " + r.getRoom())).build().toByteArray();
        } else if (!g.members.contains(user) && !g.properties.getAutoRequestAgree()) {
            return answer.setResult(fail(g.subject + " takes members by invitation only")).build().toByteArray();
        } else if (!g.members.contains(user)) {
            join(g, user, user);
        }
        return answer.setResult(ok()).setVersion(g.version).setListVersion(listVersion).build().toByteArray();
    }

    /** The user comes into the group, invited by the inviter; the members before learn it. */
    synchronized void join(ServerData.Group g, String user, String inviter) {
        g.version++;
        listVersion++;
        for (String member : g.members) server.sendGroupPresence(member, g.name, user, inviter, null, g.version, listVersion);
        g.members.add(user);
    }

    private synchronized byte[] list(String user) {
        Akeychat.MucRoomListResponse.Builder answer = Akeychat.MucRoomListResponse.newBuilder()
                .setResult(ok()).setListVersion(listVersion);
        for (ServerData.Group g : data.groupsOf(user)) {
            Akeychat.MucRoomInfo.Builder room = Akeychat.MucRoomInfo.newBuilder().setName(g.name + "@" + MUC_DOMAIN)
                    .setOwner(g.owner).setVersion(g.version).setProperties(g.properties);
            for (String member : g.members) {
                ServerData.User u = data.user(member);
                room.addMembers(Akeychat.MucMemberInfo.newBuilder().setUsername(member).setNickname(u == null ? member : u.nickname)
                        .setAlias(g.aliases.getOrDefault(member, "")));
            }
            answer.addRooms(room.setPush(!g.pushOff.contains(user)));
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
        } else if (r.hasSubject() && r.getSubject().trim().isEmpty()) {
            result = fail("A group's name may not be empty");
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

    /** A member's own change of a group (op: the request's name). */
    private synchronized byte[] member(String op, String user, Akeychat.MucRoomMemberRequest r) {
        ServerData.Group g = data.group(r.getRoom().split("@")[0]);
        Akeychat.MucRoomMemberResponse.Builder answer = Akeychat.MucRoomMemberResponse.newBuilder();
        boolean owner = g != null && g.owner.equals(user);
        if (g == null || !g.members.contains(user)) {
            return answer.setResult(fail(user + " is not in " + r.getRoom())).build().toByteArray();
        } else if (!owner && (op.equals("mucroomtransfer") || op.equals("mucroomdestroy") || op.equals("mucroomcopy"))) {
            return answer.setResult(fail(user + " does not own " + g.name)).build().toByteArray();
        } else if (owner && op.equals("mucroomquit")) {
            return answer.setResult(fail("The owner hands the group over or dissolves it")).build().toByteArray();
        } else if (op.equals("mucroomkick") && !owner && !g.managers.contains(user)) {
            return answer.setResult(fail(user + " may not remove members of " + g.name)).build().toByteArray();
        } else if (op.equals("mucroomtransfer") && (!g.members.contains(r.getNewOwner()) || owner && user.equals(r.getNewOwner()))) {
            return answer.setResult(fail(r.getNewOwner() + " is not another member of " + g.name)).build().toByteArray();
        }
        switch (op) {
            case "mucroomalias": g.aliases.put(user, r.getAlias()); break;
            case "mucroompush": if (r.getPush()) g.pushOff.remove(user); else g.pushOff.add(user); break;
            case "mucroomquit": g.members.remove(user); g.managers.remove(user); g.aliases.remove(user); break;
            case "mucroomtransfer":
                g.owner = r.getNewOwner();
                g.managers.remove(g.owner);
                break;
            case "mucroomdestroy": data.groups.remove(g); break;
            case "mucroomkick": // each kicked member (a JID, not the owner) and everyone still in are told
                for (String jid : r.getMembersList()) {
                    String kicked = jid.split("@")[0];
                    if (kicked.equals(g.owner) || !g.members.contains(kicked)) continue;
                    for (String member : g.members) server.sendGroupPresence(member, g.name, kicked, user, "kick", g.version + 1, listVersion + 1);
                    g.members.remove(kicked); g.managers.remove(kicked); g.aliases.remove(kicked);
                }
                break;
            case "mucroomcopy":
                ServerData.Group copy = new ServerData.Group();
                int n = 1;
                while (data.group(g.name + "-" + n) != null) n++;
                copy.name = g.name + "-" + n;
                copy.subject = g.subject;
                copy.owner = user;
                copy.members = new java.util.ArrayList<>(g.members);
                copy.properties = Akeychat.MucRoomSetPropertiesRequest.newBuilder().setRoom(copy.name).setSubject(copy.subject).build();
                data.groups.add(copy);
                conference.findOrCreateRoom(new EntityImpl(copy.name, MUC_DOMAIN, null), copy.subject,
                        RoomType.Persistent, RoomType.Open, RoomType.Public).setRewriteDuplicateNick(false);
                answer.setRoom(copy.name + "@" + MUC_DOMAIN);
                break;
            default: break;
        }
        g.version++;
        listVersion++;
        if (op.equals("mucroomquit")) {
            for (String member : g.members) server.sendGroupPresence(member, g.name, user, user, "quit", g.version, listVersion);
        }
        if (op.equals("mucroomtransfer")) {
            byte[] update = Akeychat.MucRoomUpdatePresenceMessage.newBuilder().setVersioncode(g.version).setListversioncode(listVersion)
                    .setUpdateFields(Akeychat.MucRoomSetPropertiesRequest.newBuilder().setRoom(g.name)).setOwner(g.owner).build().toByteArray();
            for (String member : g.members) server.sendGroupUpdate(member, g.name, user, update);
        }
        return answer.setResult(ok()).setVersion(g.version).setListVersion(listVersion).build().toByteArray();
    }

    private static Akeychat.OpBaseResult fail(String why) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(1).setDescription(why).build();
    }
}
