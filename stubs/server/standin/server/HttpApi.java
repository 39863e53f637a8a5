// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the HTTP side on 127.0.0.1 (JDK HttpServer, JSON via Gson, UTF-8): server registry,
// logos, discovery (with the server's registry entry), account lookup with the password check, all answered from ServerData, and
// the app's log upload; and on HTTPS (the OSS center, ossCenterHost) where the app is published.
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class HttpApi {
    private final StandInServer server;
    private final HttpServer http;
    private final HttpsServer https;
    private final Gson gson = new Gson();

    HttpApi(StandInServer server, int port) throws IOException {
        this.server = server;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/enterprise/query", ex -> reply(ex, 200, "application/json", json(enterprise(query(ex).get("id")))));
        http.createContext("/discover/", ex -> reply(ex, 200, "text/plain", json(discover(lastSegment(ex, "/discover/")))));
        http.createContext("/user/account", ex -> {
            Map<String, String> q = query(ex);
            reply(ex, 200, "application/json", json(account(q.get("key"), q.get("keyType"), q.get("password"))));
        });
        http.createContext("/logo/", this::logo);
        http.createContext("/log/upload", this::logUpload);
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort()), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        } catch (IOException e) { // the next try binds both again
            http.stop(0);
            throw e;
        }
        https.createContext("/oss/", this::publishUrl);
    }

    void start() {
        http.start();
        https.start();
    }

    void stop() {
        http.stop(0);
        https.stop(0);
    }

    private static int httpsPort() { return Integer.getInteger("standin.httpsPort", 18443); }

    /**
     * The HTTPS side's key and certificate (for 127.0.0.1): target/standin-tls.p12, which the build
     * makes (tools/generate.sh) and the test run trusts (javax.net.ssl.trustStore in pom.xml).
     */
    private static SSLContext tls() throws IOException {
        try (InputStream in = java.nio.file.Files.newInputStream(java.nio.file.Paths.get("target", "standin-tls.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "standin".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** oss/ENTERPRISE/publishurl: where the enterprise's app is published (publishUrl in the seed), or a refusal. */
    private void publishUrl(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        ServerData.Enterprise e = path.length == 4 && path[3].equals("publishurl") ? server.data().enterprise(path[2]) : null;
        Map<String, Object> m = new LinkedHashMap<>();
        if (e == null || e.publishUrl == null) {
            m.put("returnCode", 1);
            m.put("description", "the app is not published here");
        } else {
            m.put("returnCode", 0);
            m.put("description", "");
            m.put("publishinfo", java.util.Collections.singletonMap("publishurl", e.publishUrl));
        }
        reply(ex, 200, "application/json", json(m));
    }

    void add(String path, HttpHandler handler) { http.createContext(path, handler); }

    private String base() { return "http://127.0.0.1:" + server.httpPort() + "/"; }

    private Map<String, Object> enterprise(String id) {
        Map<String, Object> m = new LinkedHashMap<>();
        ServerData.Enterprise e = id == null ? null : server.data().enterprise(id);
        if (e == null) {
            m.put("returnCode", 1);
            m.put("description", "no server with id " + id);
            return m;
        }
        Map<String, Object> ent = new LinkedHashMap<>();
        ent.put("id", e.id);
        ent.put("serverName", e.serverName);
        ent.put("logoUrl", base() + "logo/" + e.id + ".png");
        ent.put("discoverHost", base());
        ent.put("discoverToken", e.discoverToken);
        ent.put("supportRegisterUser", e.supportRegisterUser);
        ent.put("supportSmsService", e.supportSmsService);
        m.put("returnCode", 0);
        m.put("description", "");
        m.put("enterprise", ent);
        return m;
    }

    private Map<String, Object> discover(String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        ServerData.Enterprise e = server.data().enterpriseByToken(token);
        if (e == null) {
            m.put("returnCode", 1);
            m.put("description", "unknown server");
            return m;
        }
        m.put("returnCode", 0);
        m.put("token", e.discoverToken);
        m.put("serverName", e.serverName);
        m.put("xmppDomain", server.domain());
        m.put("xmppHost", "127.0.0.1");
        m.put("xmppPort", server.xmppPort());
        m.put("apiHost", base());
        m.put("ossCenterHost", "127.0.0.1:" + httpsPort() + "/oss/" + e.id + "/");
        m.put("supportRegisterUser", e.supportRegisterUser);
        m.put("supportSmsService", e.supportSmsService);
        m.put("supportBurn", e.supportBurn);
        m.put("maxMemberCount", e.maxMemberCount);
        m.put("supportChannel", !server.data().channels.isEmpty());
        m.put("supportBot", !server.data().bots.isEmpty());
        m.put("allowAutoAddFriend", e.allowAutoAddFriend);
        m.put("severData", new String(json(enterprise(e.id).get("enterprise")), StandardCharsets.UTF_8));
        return m;
    }

    /** The password may come plain (typed) or as its MD5 (stored for automatic login). */
    private Map<String, Object> account(String key, String keyType, String password) {
        ServerData.User u = null;
        if (key != null) {
            u = "phone".equalsIgnoreCase(keyType) ? server.data().userByPhone(key) : server.data().userByAkeyId(key);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (u == null) {
            m.put("code", 404);
            m.put("description", "account " + key + " does not exist");
        } else if (password == null || !(password.equals(u.password) || password.equalsIgnoreCase(StandInServer.md5Hex(u.password)))) {
            m.put("code", 441);
            m.put("description", "wrong password for " + key);
        } else {
            m.put("code", 0);
            m.put("username", u.name);
            m.put("description", "");
        }
        return m;
    }

    /** logo/FILE: a square of the colour the seed gives the file (logos: the servers' by id, the third apps'). */
    private void logo(HttpExchange ex) throws IOException {
        String colour = server.data().logos.get(lastSegment(ex, "/logo/"));
        if (colour == null) {
            reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(colour).getRGB();
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        reply(ex, 200, "image/png", png.toByteArray());
    }

    /** Keeps an uploaded app log under target/stand-in-logs/, named by user, type and time. */
    private void logUpload(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        java.nio.file.Path dir = java.nio.file.Paths.get("target", "stand-in-logs");
        java.nio.file.Files.createDirectories(dir);
        java.nio.file.Files.write(dir.resolve(q.get("user") + "-" + q.get("type") + "-" + System.currentTimeMillis() + ".log"),
                ex.getRequestBody().readAllBytes());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("returnCode", 0);
        reply(ex, 200, "application/json", json(m));
    }

    private byte[] json(Object o) {
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static String lastSegment(HttpExchange ex, String prefix) {
        String path = ex.getRequestURI().getPath();
        return path.length() > prefix.length() ? path.substring(prefix.length()) : "";
    }

    static Map<String, String> query(HttpExchange ex) {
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

    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image/") ? "" : "; charset=UTF-8"));
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
