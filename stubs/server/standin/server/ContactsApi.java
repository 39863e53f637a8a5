// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the contacts side. IQs rolesync (the roles), userinfo#query (profiles by user name or
// phone, with the asker's remark, labels and departments), userprofile#set (a field of the own profile), remark#set (the
// asker's remark for a user), autoaddfriend (both become friends at once when the target's role
// allows the asker's). HTTP org/departments (the org tree, JSON), org/members and file/upload (multipart,
// kept in the FileStore, answers the file's URL there, /file/<key>). Its data is the
// "contacts" section of stubs/server/seed.json (profiles, roles, departments).
package standin.server;

import com.asim.protobuf.Akeychat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ContactsApi {
    /** A user's profile beyond what ServerData.User holds. */
    public static final class Profile {
        public String roleId = "";
        public String sex = "Male";
        public String region = "";
        public String remark = "";      // signature
        public String email = "";
        public String wechatNick = "";
        public String whatsappId = "";
        public String headImgOriginal = "";
        public String headImgThumb = "";
        public boolean showPhone;
        public String orgName = "";
        public List<String> labels = new ArrayList<>();
    }

    public static final class RoleDef {
        public String id;
        public String name;
        public String description = "";
        public List<String> allowed = new ArrayList<>();
        public List<String> needAuth = new ArrayList<>();
        public List<String> forbidden = new ArrayList<>();
        public boolean headShotSwitch;
        public String headShotName = "";
        public String headShotUrl = "";
    }

    public static final class Department {
        public String department_id;
        public String parent_department_id;
        public String name;
        public long count;
        public long priority;
        public boolean is_virtual;
        public List<String> members = new ArrayList<>();
    }

    static final class Data {
        Map<String, Profile> profiles = new LinkedHashMap<>();
        List<RoleDef> roles = new ArrayList<>();
        List<Department> departments = new ArrayList<>();
    }

    private final StandInServer server;
    private final Data data;
    /** owner -> (user name -> remark) */
    private final Map<String, Map<String, String>> remarks = new LinkedHashMap<>();

    private ContactsApi(StandInServer server, Data data) {
        this.server = server;
        this.data = data;
    }

    static ContactsApi register(StandInServer server) throws IOException {
        Data data;
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = new Gson().fromJson(in, JsonObject.class);
            data = seed.has("contacts") ? new Gson().fromJson(seed.get("contacts"), Data.class) : new Data();
        }
        ContactsApi api = new ContactsApi(server, data);
        server.registerIq("rolesync", (ns, user, type, req) -> api.roles());
        server.registerIq("userinfo", (ns, user, type, req) -> api.userInfo(user, req));
        server.registerIq("userprofile", (ns, user, type, req) -> api.setProfile(user, req));
        server.registerIq("remark", (ns, user, type, req) -> api.setRemark(user, req));
        server.registerIq("autoaddfriend", (ns, user, type, req) -> api.autoAdd(user, req));
        server.registerHttp("/org/departments", ex -> api.json(ex, api.departments()));
        server.registerHttp("/org/members", ex -> api.json(ex, api.members(ex.getRequestURI().getQuery())));
        server.registerHttp("/file/upload", api::upload);
        return api;
    }

    /** The profile of a user (when the seed has none: a default one with what sign-up kept on the user). */
    public synchronized Profile profile(String name) {
        return data.profiles.computeIfAbsent(name, k -> {
            Profile p = new Profile();
            ServerData.User u = server.data().user(k);
            if (u == null) return p;
            p.email = java.util.Objects.toString(u.email, "");
            p.wechatNick = java.util.Objects.toString(u.weChatNickName, "");
            p.whatsappId = java.util.Objects.toString(u.whatsAppId, "");
            return p;
        });
    }

    public synchronized String remark(String owner, String of) {
        Map<String, String> mine = remarks.get(owner);
        return mine == null ? null : mine.get(of);
    }

    private synchronized byte[] roles() {
        Akeychat.RoleSyncListResponse.Builder answer = Akeychat.RoleSyncListResponse.newBuilder().setResult(ok());
        for (RoleDef r : data.roles) {
            answer.addRoles(Akeychat.RoleSyncResponse.newBuilder().setId(r.id).setName(r.name).setDescription(r.description)
                    .addAllAllowedRolesIds(r.allowed).addAllNeedAuthRolesIds(r.needAuth).addAllForbiddenRolesIds(r.forbidden)
                    .setHeadShotSwitch(r.headShotSwitch).setHeadShotName(r.headShotName).setHeadShotUrl(r.headShotUrl));
        }
        return answer.build().toByteArray();
    }

    private synchronized byte[] userInfo(String asker, byte[] req) throws Exception {
        Akeychat.UserInfoQueryResponse.Builder answer = Akeychat.UserInfoQueryResponse.newBuilder().setResult(ok());
        for (String key : Akeychat.UserInfoQueryRequest.parseFrom(req).getKeysList()) {
            ServerData.User u = server.data().user(key);
            if (u == null) u = server.data().userByPhone(key);
            if (u == null) u = server.data().userByAkeyId(key);
            if (u == null) continue;
            Profile p = profile(u.name);
            String remark = remark(asker, u.name);
            answer.addUsers(Akeychat.UserInfo.newBuilder().setName(u.name).setNickname(u.nickname).setAkeyId(u.akeyId)
                    .setPhone(u.phone).setRoleId(p.roleId).setSex(Akeychat.Sex.valueOf(p.sex)).setRemark(p.remark)
                    .setRegion(p.region).setEmail(p.email).setWechatNick(p.wechatNick).setWhatsappId(p.whatsappId)
                    .setHeadImgOriginal(p.headImgOriginal).setHeadImgThumb(p.headImgThumb).setShowPhone(p.showPhone)
                    .setOrgName(p.orgName).setRemarkNickname(remark == null ? "" : remark).addAllLabels(p.labels));
            for (Department d : data.departments) if (d.members.contains(u.name)) answer.getUsersBuilder(answer.getUsersCount() - 1).addDepartmentIds(d.department_id);
        }
        return answer.build().toByteArray();
    }

    private synchronized byte[] setProfile(String user, byte[] req) throws Exception {
        Akeychat.UserProfileSetRequest r = Akeychat.UserProfileSetRequest.parseFrom(req);
        Profile p = profile(user);
        switch (r.getField()) {
            case "wechat_nick": p.wechatNick = r.getValue(); break;
            case "whatsapp_id": p.whatsappId = r.getValue(); break;
            case "region": p.region = r.getValue(); break;
            case "head_img": {
                String[] urls = r.getValue().split("\\|", 2);
                p.headImgOriginal = urls[0];
                p.headImgThumb = urls.length > 1 ? urls[1] : urls[0];
                break;
            }
            default:
                return Akeychat.UserProfileSetResponse.newBuilder().setResult(fail("unknown field " + r.getField())).build().toByteArray();
        }
        return Akeychat.UserProfileSetResponse.newBuilder().setResult(ok()).build().toByteArray();
    }

    private synchronized byte[] setRemark(String owner, byte[] req) throws Exception {
        Akeychat.RemarkSetRequest r = Akeychat.RemarkSetRequest.parseFrom(req);
        ServerData.User u = server.data().userByJid(r.getWith());
        if (u == null) return Akeychat.RemarkSetResponse.newBuilder().setResult(fail("unknown user " + r.getWith())).build().toByteArray();
        remarks.computeIfAbsent(owner, k -> new LinkedHashMap<>()).put(u.name, r.getRemark());
        return Akeychat.RemarkSetResponse.newBuilder().setResult(ok()).build().toByteArray();
    }

    /** The target's role must list the asker's role (or "all") as allowed. */
    private synchronized byte[] autoAdd(String asker, byte[] req) throws Exception {
        String name = Akeychat.AutoAddFriendRequest.parseFrom(req).getName();
        ServerData.User target = server.data().user(name) != null ? server.data().user(name) : server.data().userByPhone(name);
        ServerData.User me = server.data().user(asker);
        if (target == null || me == null) {
            return Akeychat.AutoAddFriendResponse.newBuilder().setResult(fail("unknown user " + name)).build().toByteArray();
        }
        name = target.name; // a link names the user by phone
        RoleDef role = role(profile(name).roleId);
        String myRole = profile(asker).roleId;
        if (role == null || !(role.allowed.contains("all") || role.allowed.contains(myRole))) {
            return Akeychat.AutoAddFriendResponse.newBuilder().setResult(fail("a request is needed")).build().toByteArray();
        }
        server.rosters().addContact(StandInServer.jid(asker), new RosterItem(StandInServer.jid(name), target.nickname,
                SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
        server.rosters().addContact(StandInServer.jid(name), new RosterItem(StandInServer.jid(asker), me.nickname,
                SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
        if (!me.roster.contains(name)) me.roster.add(name);
        if (!target.roster.contains(asker)) target.roster.add(asker);
        return Akeychat.AutoAddFriendResponse.newBuilder().setResult(ok()).build().toByteArray();
    }

    /** An uploaded file (an avatar) by its key. */
    public byte[] file(String id) {
        return server.fileStore().get(id);
    }

    /** POST multipart/form-data with one file part: kept, answered with its URL. */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] content = firstPart(body, type == null ? "" : type.replaceFirst("^.*boundary=", ""));
        if (content == null) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        String id = server.fileStore().put(content);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("url", "http://127.0.0.1:" + server.httpPort() + "/file/" + id);
        json(ex, answer);
    }

    /** The content of the first part of a multipart body, or null. */
    private static byte[] firstPart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("--" + boundary);
        int headersEnd = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
        int end = headersEnd < 0 ? -1 : text.indexOf("\r\n--" + boundary, headersEnd);
        if (end < 0) return null;
        return java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
    }

    private RoleDef role(String id) {
        for (RoleDef r : data.roles) if (r.id.equals(id)) return r;
        return null;
    }

    private synchronized List<Map<String, Object>> departments() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Department d : data.departments) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("department_id", d.department_id);
            m.put("parent_department_id", d.parent_department_id);
            m.put("name", d.name);
            m.put("count", d.members.size());
            m.put("priority", d.priority);
            m.put("is_virtual", d.is_virtual);
            out.add(m);
        }
        return out;
    }

    private synchronized List<String> members(String query) {
        String id = query == null ? "" : query.replaceFirst("^.*department_id=", "").replaceFirst("&.*$", "");
        for (Department d : data.departments) if (d.department_id.equals(id)) return d.members;
        return new ArrayList<>();
    }

    private void json(HttpExchange ex, Object body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Akeychat.OpBaseResult ok() {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).build();
    }

    private static Akeychat.OpBaseResult fail(String why) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(1).setDescription(why).build();
    }
}
