// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the settings IQs. myprivateinfo#query (a user's privacy switches, public fields, security phone
// and what the server allows: privacyPolicy in the seed), myproperty (one privacy switch), userpublicset (show phone 16, account id 17,
// screenshot punishment 19), phonesearch (found by phone / by account id), noticeset (push sound) and
// securityphone (texts a code to the bound security phone; the code with its request id unbinds it).
// Settings an administrator fixed (ServerData.lockedSettings) are refused with the reason. Each change
// raises the user's version. The codes go out through the sign-up side's SMS gateway and are kept in sms().
package standin.server;

import com.asim.protobuf.Akeychat;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SettingsIqs {
    /** A user's settings as the server keeps them. */
    public static final class Settings {
        public final Map<String, Boolean> switches = new HashMap<>();
        public boolean showPhoneNumber;
        public boolean screenShotPunish;
        public String securityPhone;
        public String akeyId;
        public long version = 1;

        Settings(ServerData.User user) {
            for (String key : SWITCHES) switches.put(key, true);
            securityPhone = user.phone == null ? "" : user.phone;
            akeyId = user.akeyId == null ? "" : user.akeyId;
        }
    }

    /** A code texted to a security phone, for the request reqId of user. */
    public static final class Sms {
        public final String user;
        public final String phone;
        public final String code;
        public final String reqId;

        Sms(String user, String phone, String code, String reqId) {
            this.user = user;
            this.phone = phone;
            this.code = code;
            this.reqId = reqId;
        }
    }

    static final String[] SWITCHES = {"sendRecvReadReceipts", "sendDestroyReceipts", "showReceiptsLabel", "akeyidsearch",
            "phonesearch", "pushsoundswitch"};

    private static SettingsIqs current;
    private final ServerData data;
    private final Map<String, Settings> settings = new HashMap<>();
    private final List<Sms> sms = new ArrayList<>();

    private SettingsIqs(StandInServer server) {
        this.data = server.data();
    }

    static void register(StandInServer server) {
        SettingsIqs iqs = new SettingsIqs(server);
        current = iqs;
        server.registerIq("myprivateinfo", (ns, user, type, req) -> iqs.info(user));
        server.registerIq("myproperty", (ns, user, type, req) -> iqs.property(user, req));
        server.registerIq("userpublicset", (ns, user, type, req) -> iqs.publicSet(user, req));
        server.registerIq("phonesearch", (ns, user, type, req) -> iqs.search(user, req));
        server.registerIq("noticeset", (ns, user, type, req) -> iqs.notice(user, req));
        server.registerIq("securityphone", (ns, user, type, req) -> iqs.securityPhone(user, req));
    }

    /** The settings IQs of the running server. */
    public static SettingsIqs get() {
        return current;
    }

    /** The settings of a user (name) as the server keeps them. */
    public synchronized Settings of(String user) {
        return settings.computeIfAbsent(user, k -> new Settings(data.user(k)));
    }

    /** The codes texted so far, oldest first. */
    public synchronized List<Sms> sms() {
        return new ArrayList<>(sms);
    }

    private synchronized byte[] info(String user) {
        Settings s = of(user);
        Akeychat.MyPrivateInfo.Builder info = Akeychat.MyPrivateInfo.newBuilder()
                .setSendRecvReadReceipts(s.switches.get("sendRecvReadReceipts"))
                .setSendDestroyReceipts(s.switches.get("sendDestroyReceipts"))
                .setShowReceiptsLabel(s.switches.get("showReceiptsLabel"))
                .setAkeyidsearch(s.switches.get("akeyidsearch"))
                .setPhonesearch(s.switches.get("phonesearch"))
                .setPushsoundswitch(s.switches.get("pushsoundswitch"))
                .setShowPhoneNumber(s.showPhoneNumber)
                .setScreenShotPunish(s.screenShotPunish)
                .setSecurityPhone(s.securityPhone)
                .setAkeyId(s.akeyId)
                .setVersioncode(s.version)
                .setShowNumberBySystem(data.privacyPolicy.showNumberBySystem)
                .setAllowShowNumberByUser(data.privacyPolicy.allowShowNumberByUser)
                .setSearchByPhoneSystem(data.privacyPolicy.searchByPhoneSystem)
                .setAllowSearchByPhoneDefined(data.privacyPolicy.allowSearchByPhoneDefined)
                .setSupportCustomService(data.user(ServerData.SERVICE) != null);
        return Akeychat.MyPrivateInfoQueryResponse.newBuilder().setResult(ok()).setInfo(info).build().toByteArray();
    }

    /** Sets a switch unless it is unknown, not true/false, or fixed by an administrator. */
    private synchronized Akeychat.OpBaseResult setSwitch(String user, String key, String value) {
        Settings s = of(user);
        if (!s.switches.containsKey(key) || !("true".equals(value) || "false".equals(value))) {
            return refusal(1, "unknown setting " + key + "=" + value);
        }
        String reason = data.lockReason(user, key);
        if (reason != null) return refusal(2, reason);
        s.switches.put(key, Boolean.parseBoolean(value));
        s.version++;
        return ok();
    }

    private byte[] property(String user, byte[] req) throws Exception {
        Akeychat.MyPropertySetRequest r = Akeychat.MyPropertySetRequest.parseFrom(req);
        Akeychat.OpBaseResult result = setSwitch(user, r.getKey(), r.getValue());
        return Akeychat.MyPropertySetResponse.newBuilder().setResult(result).setVersioncode(of(user).version).build().toByteArray();
    }

    private byte[] search(String user, byte[] req) throws Exception {
        Akeychat.SearchSwitchRequest r = Akeychat.SearchSwitchRequest.parseFrom(req);
        String value = "on".equals(r.getValue()) ? "true" : "off".equals(r.getValue()) ? "false" : r.getValue();
        Akeychat.OpBaseResult result = setSwitch(user, r.getPhoneSearch() ? "phonesearch" : "akeyidsearch", value);
        return Akeychat.SettingSetResponse.newBuilder().setResult(result).setVersioncode(of(user).version).build().toByteArray();
    }

    private byte[] notice(String user, byte[] req) throws Exception {
        Akeychat.NoticeSetRequest r = Akeychat.NoticeSetRequest.parseFrom(req);
        Akeychat.OpBaseResult result = setSwitch(user, r.getKey(), r.getValue());
        return Akeychat.SettingSetResponse.newBuilder().setResult(result).setVersioncode(of(user).version).build().toByteArray();
    }

    private synchronized byte[] publicSet(String user, byte[] req) throws Exception {
        Akeychat.UserPublicSetRequest r = Akeychat.UserPublicSetRequest.parseFrom(req);
        Settings s = of(user);
        String key = r.getSetType() == 16 ? "showPhoneNumber" : r.getSetType() == 17 ? "akeyId" : r.getSetType() == 19 ? "screenShotPunish" : null;
        Akeychat.OpBaseResult result;
        if (key == null) {
            result = refusal(1, "unknown public field " + r.getSetType());
        } else if (data.lockReason(user, key) != null) {
            result = refusal(2, data.lockReason(user, key));
        } else if (r.getSetType() == 17) {
            ServerData.User other = r.getValue().isEmpty() ? null : data.userByAkeyId(r.getValue());
            if (r.getValue().isEmpty() || other != null && !other.name.equals(user)) {
                result = refusal(3, r.getValue().isEmpty() ? "The account id can not be empty" : "The account id " + r.getValue() + " is taken");
            } else {
                s.akeyId = data.user(user).akeyId = r.getValue(); // the id to log in and be found by from now on
                result = ok();
            }
        } else {
            boolean on = Boolean.parseBoolean(r.getValue());
            if (r.getSetType() == 16) s.showPhoneNumber = on;
            else s.screenShotPunish = on;
            result = ok();
        }
        if (result.getReturnCode() == 0) s.version++;
        return Akeychat.UserPublicSetResponse.newBuilder().setResult(result).setVersioncode(s.version).build().toByteArray();
    }

    private synchronized byte[] securityPhone(String user, byte[] req) throws Exception {
        Akeychat.SecurityPhoneRequest r = Akeychat.SecurityPhoneRequest.parseFrom(req);
        Settings s = of(user);
        if (r.getRequestCode()) {
            if (s.securityPhone.isEmpty()) {
                throw new IqError("internal-server-error", description("No security phone is bound"), null);
            }
            Sms text = new Sms(user, s.securityPhone, SignupApi.textCode(s.securityPhone), UUID.randomUUID().toString());
            sms.add(text);
            return Akeychat.SecurityPhoneResponse.newBuilder().setResult(ok()).setReqId(text.reqId).build().toByteArray();
        }
        Sms sent = null;
        for (Sms t : sms) if (t.user.equals(user) && t.reqId.equals(r.getReqId())) sent = t;
        if (sent == null || !sent.phone.equals(s.securityPhone)) {
            throw new IqError("bad-request", null, description("Please ask for a new code"));
        }
        if (!sent.code.equals(r.getCode())) {
            throw new IqError("not-acceptable", null, description("The code is wrong"));
        }
        s.securityPhone = "";
        s.version++;
        return Akeychat.SecurityPhoneResponse.newBuilder().setResult(ok()).build().toByteArray();
    }

    private static String description(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("description", text);
        return json.toString();
    }

    private static Akeychat.OpBaseResult refusal(int code, String description) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(code).setDescription(description).build();
    }

    private static Akeychat.OpBaseResult ok() {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(0).build();
    }
}
