// Stand-in server (a replacement for the real server, for runs and tests).
// This file: group sign-in (mucsignin). The server keeps each group's sign-in times per member (seeded
// from the group's "signIns", days ago); #set signs the sender in for today (once a day), #record gives a
// member (the sender) a member's times with the days in a row and in all, #ranking ranks the members by either (owner and
// managers, or anyone when the ranking is public), #reset clears the group's records (owner only).
package standin.server;

import com.asim.protobuf.Akeychat;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

final class SignIqs {
    private final ServerData data;
    /** group -> member -> sign-in times (ms) */
    private final Map<String, Map<String, TreeSet<Long>>> records = new TreeMap<>();

    private SignIqs(ServerData data) {
        this.data = data;
        long now = System.currentTimeMillis();
        for (ServerData.Group g : data.groups) {
            Map<String, TreeSet<Long>> group = new TreeMap<>();
            if (g.signIns != null) {
                g.signIns.forEach((member, days) -> {
                    TreeSet<Long> times = new TreeSet<>();
                    for (int d : days) times.add(now - d * 86_400_000L);
                    group.put(member, times);
                });
            }
            records.put(g.name, group);
        }
    }

    static void register(StandInServer server) {
        SignIqs iqs = new SignIqs(server.data());
        server.registerIq("mucsignin", (ns, user, type, req) -> {
            switch (ns.substring(ns.indexOf('#') + 1)) {
                case "set": return iqs.signIn(user, Akeychat.MucSignInRequest.parseFrom(req));
                case "record": return iqs.record(user, Akeychat.MucSignInRecordRequest.parseFrom(req));
                case "ranking": return iqs.ranking(user, Akeychat.MucSignInRankingRequest.parseFrom(req));
                case "reset": return iqs.reset(user, Akeychat.MucSignInResetRequest.parseFrom(req));
                default: throw new IqError("bad-request", null, "unknown request " + ns);
            }
        });
    }

    private static LocalDate day(long time) {
        return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The group's records, or null when name is no group or user is not in it. */
    private Map<String, TreeSet<Long>> group(String name, String user) {
        ServerData.Group g = data.group(name.split("@")[0]);
        return g == null || !g.members.contains(user) ? null : records.get(g.name);
    }

    private synchronized byte[] signIn(String user, Akeychat.MucSignInRequest r) {
        Akeychat.MucSignInResponse.Builder answer = Akeychat.MucSignInResponse.newBuilder();
        Map<String, TreeSet<Long>> group = group(r.getMucroomname(), user);
        TreeSet<Long> times = group == null ? null : group.computeIfAbsent(user, k -> new TreeSet<>());
        long now = System.currentTimeMillis();
        if (times == null) {
            answer.setResult(fail("You are not in group " + r.getMucroomname()));
        } else if (!times.isEmpty() && day(times.last()).equals(day(now))) {
            answer.setResult(fail("You have signed in today already"));
        } else {
            times.add(now);
            answer.setResult(ok()).setSigninTime(now);
        }
        return answer.build().toByteArray();
    }

    /** The days in a row up to today (or up to yesterday when not yet signed in today). */
    private static int continuous(TreeSet<Long> times) {
        TreeSet<LocalDate> days = new TreeSet<>();
        for (long t : times) days.add(day(t));
        LocalDate d = LocalDate.now();
        if (!days.contains(d)) d = d.minusDays(1);
        int n = 0;
        for (; days.contains(d); d = d.minusDays(1)) n++;
        return n;
    }

    private synchronized byte[] record(String user, Akeychat.MucSignInRecordRequest r) {
        Akeychat.MucSignInRecordResponse.Builder answer = Akeychat.MucSignInRecordResponse.newBuilder();
        Map<String, TreeSet<Long>> group = group(r.getMucroomname(), user);
        if (group == null) {
            return answer.setResult(fail("You are not in group " + r.getMucroomname())).build().toByteArray();
        }
        TreeSet<Long> times = group.getOrDefault(r.getUsername(), new TreeSet<>());
        for (long t : times) answer.addRecord(Akeychat.MucSignInUserRecord.newBuilder().setSigninTime(t));
        return answer.setResult(ok()).setContinuousSigninCount(continuous(times)).setAllSigninCount(times.size())
                .build().toByteArray();
    }

    private synchronized byte[] ranking(String user, Akeychat.MucSignInRankingRequest r) {
        Akeychat.MucSignInRankingResult.Builder answer = Akeychat.MucSignInRankingResult.newBuilder();
        Map<String, TreeSet<Long>> group = group(r.getMucroomname(), user);
        ServerData.Group g = data.group(r.getMucroomname().split("@")[0]);
        if (group == null) {
            return answer.setResult(fail("You are not in group " + r.getMucroomname())).build().toByteArray();
        }
        if (!g.owner.equals(user) && !g.managers.contains(user) && !g.properties.getSignInPublic()) {
            return answer.setResult(fail("The sign-in ranking of this group is not public")).build().toByteArray();
        }
        boolean all = r.getType() == Akeychat.RankingType.AllSignInCountDescType;
        List<Akeychat.UserMucSignInInfo> list = new ArrayList<>();
        group.forEach((member, times) -> {
            int count = all ? times.size() : continuous(times);
            if (count > 0) list.add(Akeychat.UserMucSignInInfo.newBuilder().setUsername(member).setCount(count).build());
        });
        list.sort(Comparator.comparingInt(Akeychat.UserMucSignInInfo::getCount).reversed()
                .thenComparing(Akeychat.UserMucSignInInfo::getUsername));
        return answer.setResult(ok()).addAllUserRankingList(list).build().toByteArray();
    }

    private synchronized byte[] reset(String user, Akeychat.MucSignInResetRequest r) {
        Map<String, TreeSet<Long>> group = group(r.getMucroomname(), user);
        Akeychat.OpBaseResult result;
        if (group == null || !data.group(r.getMucroomname().split("@")[0]).owner.equals(user)) {
            result = fail("Only the group's owner may clear its sign-in records");
        } else {
            group.clear();
            result = ok();
        }
        return Akeychat.MucSignInResetResponse.newBuilder().setResult(result).build().toByteArray();
    }

    private static Akeychat.OpBaseResult ok() {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).build();
    }

    private static Akeychat.OpBaseResult fail(String why) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(1).setDescription(why).build();
    }
}
