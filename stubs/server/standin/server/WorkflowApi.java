// Stand-in server (a replacement for the real server, for runs and tests).
// This file: approvals and workflows. Keeps the workflow definitions and the approvals (proposer, values,
// approver, CC, files, status, opinions) from the "workflows" section of seed.json; IQ getapprovelist
// (a user's pending approvals); HTTP JSON workflow/definitions, workflow/details, workflow/operate
// (accept, reject, forward), workflow/expedite, workflow/submit and workflow/file/<key> (the files). Details
// go only to those the approval involves; submit checks the fields' required and minLength rules.
// Notices go out as messages from the approval account carrying <approvalnotice xmlns=NOTICE_NS
// workflowid workflowdefineid/>: to the approver on submit and forward, to the proposer on decisions.
package standin.server;

import com.asim.protobuf.Akeychat;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WorkflowApi {
    public static final String ACCOUNT = "approval";
    public static final String NOTICE_NS = "http://akey.im/protocol/xmpp/message/approvalnotice";

    public static final class FileRef {
        public String fileName;
        public String url;
        public String content; // seeded text; none: the server lacks the file
    }

    public static final class Opinion {
        public String user;
        public String operate;
        public String reason;
    }

    public static final class Approval {
        public String id;
        public String defineId;
        public String proposer;
        public String approver;
        public String status = "pending";
        public Map<String, String> values = new LinkedHashMap<>();
        public List<String> cc = new ArrayList<>();
        public List<FileRef> files = new ArrayList<>();
        public String signatorys = "";
        public List<Opinion> opinions = new ArrayList<>();
    }

    static final class Data {
        List<JsonObject> models = new ArrayList<>();
        List<Approval> approvals = new ArrayList<>();
    }

    private final StandInServer server;
    private final Data data;
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    private WorkflowApi(StandInServer server, Data data) {
        this.server = server;
        this.data = data;
    }

    static WorkflowApi register(StandInServer server) throws IOException {
        Data data;
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = new Gson().fromJson(in, JsonObject.class);
            data = seed.has("workflows") ? new Gson().fromJson(seed.get("workflows"), Data.class) : new Data();
        }
        WorkflowApi api = new WorkflowApi(server, data);
        for (Approval a : data.approvals) {
            for (FileRef f : a.files) {
                String key = a.id + "-" + a.files.indexOf(f);
                f.url = "http://127.0.0.1:" + server.httpPort() + "/workflow/file/" + key;
                if (f.content != null) api.files.put(key, f.content.getBytes(StandardCharsets.UTF_8));
            }
            server.sendApprovalNotice(a.approver, server.data().user(a.proposer).nickname + " asks for your approval: " + api.title(a),
                    a.id, a.defineId, 2 * 24 * 3600 + data.approvals.size() - data.approvals.indexOf(a)); // waiting two days
        }
        server.registerIq("getapprovelist", (ns, user, type, req) -> api.pending(user));
        server.registerHttp("/workflow/definitions", ex -> api.json(ex, data.models));
        server.registerHttp("/workflow/details", ex -> api.json(ex, api.details(form(ex))));
        server.registerHttp("/workflow/operate", ex -> api.json(ex, api.operate(form(ex))));
        server.registerHttp("/workflow/expedite", ex -> api.json(ex, api.expedite(form(ex))));
        server.registerHttp("/workflow/submit", ex -> api.json(ex, api.submit(form(ex))));
        server.registerHttp("/workflow/file/", api::file);
        return api;
    }

    public synchronized Approval approval(String id) {
        for (Approval a : data.approvals) if (a.id.equals(id)) return a;
        return null;
    }

    /** The content of an approval's file (by its index) from now on, e.g. one the server lacked. */
    public synchronized void putFile(String approvalId, int index, byte[] content) {
        files.put(approvalId + "-" + index, content);
    }

    private synchronized byte[] pending(String user) {
        Akeychat.GetApprovalListResponse.Builder answer = Akeychat.GetApprovalListResponse.newBuilder();
        for (Approval a : data.approvals) {
            if ("pending".equals(a.status) && user.equals(a.approver)) answer.addWorkflowids(a.id);
        }
        return answer.build().toByteArray();
    }

    private JsonObject definition(String id) {
        for (JsonObject model : data.models) {
            for (com.google.gson.JsonElement w : model.getAsJsonArray("workflows")) {
                if (w.getAsJsonObject().get("id").getAsString().equals(id)) return w.getAsJsonObject();
            }
        }
        return null;
    }

    private String title(Approval a) {
        return definition(a.defineId).get("name").getAsString();
    }

    private String nick(String user) {
        ServerData.User u = server.data().user(user);
        return u == null ? user : u.nickname;
    }

    private void notice(String to, Approval a, String text) {
        server.sendApprovalNotice(to, text, a.id, a.defineId, 0);
    }

    /** Whether the user proposed the approval, decides it, is copied in or gave an opinion on it. */
    private static boolean involves(Approval a, String user) {
        return user != null && (user.equals(a.proposer) || user.equals(a.approver) || a.cc.contains(user)
                || a.opinions.stream().anyMatch(o -> user.equals(o.user)));
    }

    private synchronized Map<String, Object> details(Map<String, String> form) {
        Approval a = approval(form.get("id"));
        if (a == null || !involves(a, form.get("user"))) return result(1, "No such approval");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", a.id);
        d.put("defineId", a.defineId);
        d.put("title", title(a));
        d.put("status", a.status);
        d.put("proposer", a.proposer);
        d.put("proposerName", nick(a.proposer));
        d.put("approver", a.approver);
        d.put("approverName", nick(a.approver));
        List<Map<String, String>> items = new ArrayList<>();
        for (com.google.gson.JsonElement f : definition(a.defineId).getAsJsonArray("fields")) {
            String id = f.getAsJsonObject().get("id").getAsString();
            if (a.values.containsKey(id)) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("name", f.getAsJsonObject().get("name").getAsString());
                item.put("value", a.values.get(id));
                items.add(item);
            }
        }
        d.put("items", items);
        List<String> cc = new ArrayList<>();
        for (String c : a.cc) cc.add(nick(c));
        d.put("cc", cc);
        List<Map<String, String>> attachments = new ArrayList<>();
        for (FileRef f : a.files) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("fileName", f.fileName);
            m.put("url", f.url);
            m.put("dirName", "approval-" + a.id);
            attachments.add(m);
        }
        d.put("attachments", attachments);
        d.put("signatorys", a.signatorys);
        d.put("opinions", a.opinions);
        Map<String, Object> workflow = new LinkedHashMap<>();
        workflow.put("data", d);
        Map<String, Object> answer = result(0, "");
        answer.put("workflow", workflow);
        return answer;
    }

    private synchronized Map<String, Object> operate(Map<String, String> form) {
        String user = form.get("user");
        Approval a = approval(form.get("id"));
        if (a == null) return result(1, "No such approval");
        if (!"pending".equals(a.status) || !user.equals(a.approver)) return result(1, "This approval has already been decided");
        String op = form.get("operate");
        String reason = form.getOrDefault("reason", "");
        Opinion o = new Opinion();
        o.user = user;
        o.operate = op;
        o.reason = reason;
        if ("forward".equals(op)) {
            String next = form.getOrDefault("nextoperator", "").split("@")[0];
            if (server.data().user(next) == null) return result(1, "Choose whom to forward it to");
            a.opinions.add(o);
            a.approver = next;
            notice(next, a, nick(user) + " forwarded to you: " + title(a));
        } else if ("accept".equals(op) || "reject".equals(op)) {
            a.opinions.add(o);
            a.status = "accept".equals(op) ? "agreed" : "rejected";
            notice(a.proposer, a, nick(user) + ("accept".equals(op) ? " agreed: " : " rejected: ") + title(a)
                    + (reason.isEmpty() ? "" : " (" + reason + ")"));
        } else {
            return result(1, "Unknown operation " + op);
        }
        return result(0, "");
    }

    private synchronized Map<String, Object> expedite(Map<String, String> form) {
        Approval a = approval(form.get("id"));
        if (a == null || !form.get("user").equals(a.proposer)) return result(1, "No such approval");
        if (!"pending".equals(a.status)) return result(1, "This approval has already been decided");
        notice(a.approver, a, nick(a.proposer) + " asks you to hurry: " + title(a));
        return result(0, "");
    }

    private synchronized Map<String, Object> submit(Map<String, String> form) {
        JsonObject content = new Gson().fromJson(form.get("content"), JsonObject.class);
        Approval a = new Approval();
        a.id = "w" + (data.approvals.size() + 1);
        a.defineId = form.get("define");
        a.proposer = form.get("user");
        if (definition(a.defineId) == null) return result(1, "No such workflow");
        for (com.google.gson.JsonElement e : definition(a.defineId).getAsJsonArray("fields")) {
            JsonObject f = e.getAsJsonObject();
            com.google.gson.JsonElement v = content.get(f.get("id").getAsString());
            int length = v == null || v.isJsonNull() ? 0 : v.isJsonArray() ? v.getAsJsonArray().size() : v.getAsString().trim().length();
            String name = f.get("name").getAsString();
            if (length == 0 && f.has("required") && f.get("required").getAsBoolean()) return result(1, name + " must be filled");
            if (length > 0 && f.has("minLength") && length < f.get("minLength").getAsInt()) {
                return result(1, name + " needs at least " + f.get("minLength").getAsInt() + " characters");
            }
        }
        for (String k : content.keySet()) {
            if (content.get(k).isJsonArray()) continue;
            a.values.put(k, content.get(k).getAsString());
        }
        JsonArray approvers = content.getAsJsonArray("approvers");
        if (approvers == null || approvers.size() == 0) return result(1, "Choose an approver");
        a.approver = approvers.get(0).getAsString().split("@")[0];
        a.values.put("approvers", nick(a.approver));
        if (content.has("cc")) for (com.google.gson.JsonElement c : content.getAsJsonArray("cc")) a.cc.add(c.getAsString().split("@")[0]);
        if (content.has("files")) {
            for (com.google.gson.JsonElement f : content.getAsJsonArray("files")) {
                FileRef ref = new FileRef();
                ref.fileName = f.getAsJsonObject().get("fileName").getAsString();
                ref.url = f.getAsJsonObject().get("url").getAsString();
                a.files.add(ref);
            }
        }
        a.signatorys = form.getOrDefault("signatorys", "");
        data.approvals.add(a);
        notice(a.approver, a, nick(a.proposer) + " asks for your approval: " + title(a));
        Map<String, Object> answer = result(0, "");
        answer.put("id", a.id);
        return answer;
    }

    private void file(HttpExchange ex) throws IOException {
        byte[] content;
        synchronized (this) {
            content = files.get(ex.getRequestURI().getPath().substring("/workflow/file/".length()));
        }
        if (content == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        // in five parts, a tenth of a second apart, as over a slow line
        ex.sendResponseHeaders(200, content.length);
        try (OutputStream out = ex.getResponseBody()) {
            for (int part = 0, from = 0; part < 5; part++) {
                int to = content.length * (part + 1) / 5;
                out.write(content, from, to - from);
                out.flush();
                from = to;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
    }

    private static Map<String, Object> result(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("message", message);
        return r;
    }

    /** The query's and the url-encoded body's fields. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private void json(HttpExchange ex, Object body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
