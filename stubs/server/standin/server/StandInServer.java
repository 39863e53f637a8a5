// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the entry point. Starts the XMPP side (Apache Vysper, domain im.example, 127.0.0.1 only)
// and the HTTP side from stubs/server/seed.json, once per JVM; lets tests take XMPP down and up again
// and add custom IQ handlers and HTTP endpoints.
package standin.server;

import com.sun.net.httpserver.HttpHandler;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.storage.InMemoryOccupantStorageProvider;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.storage.InMemoryRoomStorageProvider;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.server.XMPPServer;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;

public final class StandInServer {
    public static final String DOMAIN = "im.example";
    /** System property holding a Runnable that stops the running server (shared across Robolectric sandboxes). */
    private static final String RUNNING_KEY = "standin.server.stopper";

    private static StandInServer instance;

    private final int xmppPort;
    private final int httpPort;
    private final ServerData data;
    private final XMPPServer xmpp;
    private final LocalEndpoint endpoint;
    private final CustomIqModule customIqs = new CustomIqModule();
    private final HttpApi http;
    private final Runnable stopper = this::stop;

    /** Starts XMPP + HTTP once per JVM and returns the running instance. */
    public static synchronized StandInServer start() {
        if (instance != null) return instance;
        // A server started from another class loader (another Robolectric sandbox) holds the ports: stop it.
        Object previous = System.getProperties().get(RUNNING_KEY);
        if (previous instanceof Runnable) ((Runnable) previous).run();
        if (System.getProperty("org.slf4j.simpleLogger.defaultLogLevel") == null) {
            System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
        }
        try {
            instance = new StandInServer(Integer.getInteger("standin.xmppPort", 15222),
                    Integer.getInteger("standin.httpPort", 18080));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        System.getProperties().put(RUNNING_KEY, instance.stopper);
        return instance;
    }

    private StandInServer(int xmppPort, int httpPort) throws Exception {
        this.xmppPort = xmppPort;
        this.httpPort = httpPort;
        this.data = ServerData.load(Paths.get("stubs/server/seed.json"));

        MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
        storage.add(new MemoryOfflineStorageProvider());
        storage.add(new InMemoryRoomStorageProvider());
        storage.add(new InMemoryOccupantStorageProvider());
        seedAccountsAndRosters(storage);

        xmpp = new XMPPServer(DOMAIN);
        xmpp.setStorageProviderRegistry(storage);
        xmpp.setTLSCertificateInfo((InputStream) null, "unused");
        endpoint = new LocalEndpoint(xmppPort);
        xmpp.addEndpoint(endpoint);
        http = new HttpApi(this, httpPort);
        try {
            xmpp.start();
            xmpp.addModule(new MUCModule());
            xmpp.addModule(customIqs);
            http.start();
        } catch (Exception e) {
            xmpp.stop();
            http.stop();
            throw e;
        }
    }

    private void seedAccountsAndRosters(StorageProviderRegistry storage) throws Exception {
        AccountManagement accounts = (AccountManagement) storage.retrieve(AccountManagement.class);
        RosterManager rosters = (RosterManager) storage.retrieve(RosterManager.class);
        for (ServerData.User u : data.users) {
            accounts.addUser(jid(u.name), md5Hex(u.password));
        }
        for (ServerData.User u : data.users) {
            for (String friend : u.roster) {
                ServerData.User f = data.user(friend);
                String nick = f == null ? friend : f.nickname;
                rosters.addContact(jid(u.name), new RosterItem(jid(friend), nick, SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
            }
        }
    }

    /** The bare JID name@im.example. */
    public static Entity jid(String name) {
        return new EntityImpl(name, DOMAIN, null);
    }

    /** Lower-case hex MD5 of UTF-8 text: the XMPP password of a plain password. */
    public static String md5Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes only the XMPP listener down and drops its connections (simulates "server down"); HTTP stays. */
    public void stopXmpp() {
        endpoint.stop();
    }

    /** Brings the XMPP listener back; accounts, rosters, rooms and offline messages are kept. */
    public void startXmpp() {
        try {
            endpoint.start();
        } catch (Exception e) {
            throw new IllegalStateException("XMPP listener did not start", e);
        }
    }

    /** Everything down; a later start() builds a fresh server from the seed. */
    public void stop() {
        synchronized (StandInServer.class) {
            endpoint.stop();
            xmpp.stop();
            http.stop();
            if (instance == this) instance = null;
            if (System.getProperties().get(RUNNING_KEY) == stopper) System.getProperties().remove(RUNNING_KEY);
        }
    }

    public String domain() { return DOMAIN; }

    public int xmppPort() { return xmppPort; }

    public int httpPort() { return httpPort; }

    public ServerData data() { return data; }

    /** Handler for IQs in namespace http://akey.im/protocol/xmpp/iq/&lt;name&gt; (any #suffix). */
    public void registerIq(String name, IqHandler handler) {
        customIqs.register(name, handler);
    }

    public void registerHttp(String path, HttpHandler handler) {
        http.add(path, handler);
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start();
        System.out.println("stand-in server: XMPP " + s.domain() + " at 127.0.0.1:" + s.xmppPort()
                + ", HTTP at http://127.0.0.1:" + s.httpPort() + "/");
        Thread.currentThread().join();
    }
}
