// Stand-in server (a replacement for the real server, for runs and tests).
// This file: sign-up, password reset and phone change. HTTP (JSON): a sign-up or reset request for a
// phone (user/signup/request, user/password/reset/request), the SMS code sent again and checked
// (user/sms/send, user/sms/check), the account created (user/signup) and the password reset
// (user/password/reset). XMPP: the password check (passwordcheck, a one-time token when it passes),
// the phone change request with that token (phonenumberchangerequest, a code to the new phone) and
// the change with that code (phonenumberchange). It is the SMS gateway too: each code is kept and
// logged as "SMS to <phone>: <code>"; a server without SMS service uses the code 1024 for sign-up.
package standin.server;

import com.asim.protobuf.Akeychat;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class SignupApi {
    /** Codes one request may have sent at most (the first included). */
    static final int MAX_SENDS = 3;
    static final String NO_SMS_CODE = "1024";

    private static SignupApi current;

    private final StandInServer server;
    private final ServerData data;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Request> requests = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();      // phone -> last code sent to it
    private final Map<String, String> tokens = new HashMap<>();       // one-time token -> user name
    private final Map<String, String[]> phoneChanges = new HashMap<>(); // token -> {new phone, code}
    private int nextUser = 1;

    /** A sign-up or reset under way. */
    private static final class Request {
        final String id = UUID.randomUUID().toString();
        final boolean signUp;
        final String phone;
        final String userName;   // sign-up: the new account's; reset: the account's
        String code;
        boolean checked;
        int sends;

        Request(boolean signUp, String phone, String userName) {
            this.signUp = signUp;
            this.phone = phone;
            this.userName = userName;
        }
    }

    /** The sign-up form as the app sends it. */
    private static final class SignUpForm {
        String reqId;
        String password;
        String userName;
        String nickname;
        String keydata;
        String sn;
        String emailAddress;
        String weChatNickName;
        String bdsId;
        String thurayaId;
        String whatsAppId;
    }

    private SignupApi(StandInServer server) {
        this.server = server;
        this.data = server.data();
    }

    static void register(StandInServer server) {
        SignupApi api = new SignupApi(server);
        current = api;
        server.registerHttp("/user/signup/request", ex -> api.json(ex, api.requestSignUp(query(ex))));
        server.registerHttp("/user/password/reset/request", ex -> api.json(ex, api.requestReset(query(ex))));
        server.registerHttp("/user/sms/send", api::send);
        server.registerHttp("/user/sms/check", ex -> api.json(ex, api.check(query(ex))));
        server.registerHttp("/user/signup", ex -> api.json(ex, api.signUp(ex)));
        server.registerHttp("/user/password/reset", ex -> api.json(ex, api.reset(query(ex))));
        server.registerIq("passwordcheck", (ns, user, type, req) -> api.passwordCheck(user, req));
        server.registerIq("phonenumberchangerequest", (ns, user, type, req) -> api.phoneChangeRequest(user, req));
        server.registerIq("phonenumberchange", (ns, user, type, req) -> api.phoneChange(user, req));
    }

    /** The last code the SMS gateway sent to the phone, or null. */
    public static synchronized String lastSms(String phone) {
        return current == null ? null : current.lastSms.get(phone);
    }

    private synchronized Map<String, Object> requestSignUp(Map<String, String> q) {
        ServerData.Enterprise e = q.get("token") == null ? null : data.enterpriseByToken(q.get("token"));
        String phone = q.get("phone");
        if (e == null) return result(1, "unknown server");
        if (!e.supportRegisterUser) return result(1, "sign-up is closed on " + e.serverName);
        if (phone == null || phone.isEmpty()) return result(1, "no phone");
        if (data.userByPhone(phone) != null) return result(1, "sign_up_user_exist");
        String name;
        do {
            name = String.format("user%04d", nextUser++);
        } while (data.user(name) != null);
        Request r = new Request(true, phone, name);
        requests.put(r.id, r);
        if (e.supportSmsService) sms(r);
        else r.code = NO_SMS_CODE;
        Map<String, Object> m = result(0, "");
        m.put("reqId", r.id);
        m.put("userName", name);
        return m;
    }

    private synchronized Map<String, Object> requestReset(Map<String, String> q) {
        String phone = q.get("phone");
        ServerData.User u = phone == null ? null : data.userByPhone(phone);
        if (data.enterpriseByToken(String.valueOf(q.get("token"))) == null) return result(1, "unknown server");
        if (u == null) return result(1, "no account with the phone " + phone);
        Request r = new Request(false, phone, u.name);
        requests.put(r.id, r);
        sms(r);
        Map<String, Object> m = result(0, "");
        m.put("reqId", r.id);
        m.put("userName", u.name);
        return m;
    }

    /** Sends the request's code again: an HTTP error with the reason when it can't. */
    private void send(HttpExchange ex) throws IOException {
        String refusal;
        int status;
        synchronized (this) {
            Request r = requests.get(query(ex).get("reqId"));
            if (r == null) {
                status = 404;
                refusal = "unknown request";
            } else if (r.sends >= MAX_SENDS) {
                status = 429;
                refusal = "too many codes sent to " + r.phone + ", please try later";
            } else {
                sms(r);
                status = 200;
                refusal = null;
            }
        }
        if (refusal == null) json(ex, result(0, ""));
        else reply(ex, status, "text/plain", refusal.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized Map<String, Object> check(Map<String, String> q) {
        Request r = requests.get(q.get("reqId"));
        if (r == null) return result(1, "unknown request");
        if (r.code == null || !r.code.equals(q.get("code"))) return result(1, "wrong code");
        r.checked = true;
        return result(0, "");
    }

    private Map<String, Object> signUp(HttpExchange ex) throws IOException {
        SignUpForm form = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), SignUpForm.class);
        synchronized (this) {
            Request r = form == null ? null : requests.get(form.reqId);
            if (r == null || !r.signUp) return result(1, "unknown request");
            if (!r.checked) return result(1, "the code was not checked");
            if (!r.userName.equals(form.userName)) return result(1, "not the user name of the request");
            if (form.password == null || form.password.isEmpty()) return result(1, "no password");
            if (data.userByPhone(r.phone) != null) return result(1, "sign_up_user_exist");
            ServerData.User u = new ServerData.User();
            u.name = r.userName;
            u.akeyId = r.userName;
            u.password = form.password;
            u.phone = r.phone;
            u.nickname = form.nickname;
            u.email = form.emailAddress;
            u.weChatNickName = form.weChatNickName;
            u.bdsId = form.bdsId;
            u.thurayaId = form.thurayaId;
            u.whatsAppId = form.whatsAppId;
            u.keySn = form.sn;
            try {
                server.addAccount(u);
            } catch (Exception e) {
                return result(1, "account not created: " + e.getMessage());
            }
            requests.remove(r.id);
            return result(0, "");
        }
    }

    private synchronized Map<String, Object> reset(Map<String, String> q) throws IOException {
        Request r = requests.get(q.get("reqId"));
        if (r == null || r.signUp) return result(1, "unknown request");
        if (!r.checked) return result(1, "the code was not checked");
        String password = q.get("password");
        if (password == null || password.isEmpty()) return result(1, "no password");
        try {
            server.changePassword(data.user(r.userName), password);
        } catch (Exception e) {
            return result(1, "password not changed: " + e.getMessage());
        }
        requests.remove(r.id);
        return result(0, "");
    }

    /** The password comes as typed or as its MD5. */
    private synchronized byte[] passwordCheck(String user, byte[] req) throws Exception {
        String password = Akeychat.PasswordCheckRequest.parseFrom(req).getPassword();
        ServerData.User u = data.user(user);
        Akeychat.PasswordCheckResponse.Builder answer = Akeychat.PasswordCheckResponse.newBuilder();
        if (u == null || !(password.equals(u.password) || password.equalsIgnoreCase(StandInServer.md5Hex(u.password)))) {
            return answer.setResult(op(1, "wrong password")).build().toByteArray();
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.name);
        return answer.setResult(op(0, "")).setOpToken(token).build().toByteArray();
    }

    private synchronized byte[] phoneChangeRequest(String user, byte[] req) throws Exception {
        Akeychat.PhoneNumberChangeReqRequest r = Akeychat.PhoneNumberChangeReqRequest.parseFrom(req);
        Akeychat.OpBaseResult result;
        if (!user.equals(tokens.get(r.getOpToken()))) {
            result = op(1, "please check your password again");
        } else if (r.getPhonenumber().isEmpty() || data.userByPhone(r.getPhonenumber()) != null) {
            result = op(1, "the phone " + r.getPhonenumber() + " can not be used");
        } else {
            phoneChanges.put(r.getOpToken(), new String[]{r.getPhonenumber(), sms(r.getPhonenumber())});
            result = op(0, "");
        }
        return Akeychat.PhoneNumberChangeReqResponse.newBuilder().setResult(result).build().toByteArray();
    }

    private synchronized byte[] phoneChange(String user, byte[] req) throws Exception {
        Akeychat.PhoneNumberChangeRequest r = Akeychat.PhoneNumberChangeRequest.parseFrom(req);
        String[] pending = phoneChanges.get(r.getOpToken());
        Akeychat.OpBaseResult result;
        if (!user.equals(tokens.get(r.getOpToken())) || pending == null || !pending[0].equals(r.getPhonenumber())) {
            result = op(1, "please ask for a code first");
        } else if (!pending[1].equals(r.getCode())) {
            result = op(1, "wrong code");
        } else {
            data.user(user).phone = pending[0];
            tokens.remove(r.getOpToken());
            phoneChanges.remove(r.getOpToken());
            result = op(0, "");
        }
        return Akeychat.PhoneNumberChangeResponse.newBuilder().setResult(result).build().toByteArray();
    }

    private void sms(Request r) {
        r.code = sms(r.phone);
        r.sends++;
    }

    /** The SMS gateway for the server's other services (e.g. the security phone's codes). */
    static String textCode(String phone) {
        SignupApi api = current;
        synchronized (api) {
            return api.sms(phone);
        }
    }

    /** The SMS gateway: a new six-digit code to the phone. */
    private String sms(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastSms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    private static Akeychat.OpBaseResult op(int code, String description) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(code).setDescription(description).build();
    }

    private static Map<String, Object> result(int code, String description) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("returnCode", code);
        m.put("description", description);
        return m;
    }

    private void json(HttpExchange ex, Map<String, Object> body) throws IOException {
        reply(ex, 200, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
