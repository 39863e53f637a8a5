// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the entry point. Starts the XMPP side (Apache Vysper, domain im.example, 127.0.0.1 only)
// and the HTTP side from stubs/server/seed.json, once per JVM; holds the seeded chat messages for their
// recipients, sends messages on a user's behalf (deliver), answers the session IQs (SessionIqs), and lets
// tests take XMPP down and up again, add custom IQ handlers and HTTP endpoints and see held messages.
package standin.server;

import com.sun.net.httpserver.HttpHandler;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.xml.fragment.Renderer;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.storage.InMemoryOccupantStorageProvider;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.storage.InMemoryRoomStorageProvider;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.XMPPCoreStanza;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class StandInServer {
    public static final String DOMAIN = "im.example";
    /** System property holding a Runnable that stops the running server (shared across Robolectric sandboxes). */
    private static final String RUNNING_KEY = "standin.server.stopper";
    /** XEP-0082 date-time, UTC with milliseconds, as in XEP-0203 delay stamps. */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private static StandInServer instance;

    private final int xmppPort;
    private final int httpPort;
    private final ServerData data;
    private final XMPPServer xmpp;
    private final LocalEndpoint endpoint;
    private final CustomIqModule customIqs = new CustomIqModule();
    private final OfflineStore offline = new OfflineStore();
    private final HttpApi http;
    private ContactsApi contacts;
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
        // a server just stopped may hold its ports a moment longer
        for (int attempt = 0; instance == null; attempt++) {
            try {
                instance = new StandInServer(Integer.getInteger("standin.xmppPort", 15222),
                        Integer.getInteger("standin.httpPort", 18080));
            } catch (java.net.BindException e) {
                if (attempt == 50) throw new IllegalStateException("stand-in server did not start", e);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        System.getProperties().put(RUNNING_KEY, instance.stopper);
        return instance;
    }

    private StandInServer(int xmppPort, int httpPort) throws Exception {
        this.xmppPort = xmppPort;
        this.httpPort = httpPort;
        this.data = ServerData.load(Paths.get("stubs/server/seed.json"));

        MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
        storage.add(offline);
        storage.add(new InMemoryRoomStorageProvider());
        storage.add(new InMemoryOccupantStorageProvider());
        seedAccountsAndRosters(storage);
        seedMessages();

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
            SessionIqs.register(this);
            contacts = ContactsApi.register(this);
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

    /** Each seeded message is held for its recipient, stamped with server start minus its minutesAgo. */
    private void seedMessages() {
        Instant now = Instant.now();
        for (ServerData.Message m : data.messages) {
            hold(chat(m.from, m.to, newId(), m.body, now.minus(m.minutesAgo, ChronoUnit.MINUTES)));
        }
    }

    /**
     * Sends a chat message from user {@code from} to user {@code to} as if {@code from} had sent it, with a
     * new id and a delay stamp of now: at once when {@code to} is online, else held until {@code to} logs in.
     * Returns the message id.
     */
    public String deliver(String from, String to, String body) {
        String id = newId();
        send(chat(from, to, id, body, Instant.now()));
        return id;
    }

    /**
     * Sends a message without body from user {@code from} to user {@code to} that carries only
     * {@code <element xmlns='namespace' ids='ids'/>} (read and destroy notices). Returns its id.
     */
    String sendNotice(String from, String to, String element, String namespace, String ids) {
        String id = newId();
        send(message(from, to, id)
                .startInnerElement(element, namespace).addAttribute("ids", ids).endInnerElement()
                .build());
        return id;
    }

    /** Online recipient: relayed now (Vysper's own delivery); offline: held in the offline storage. */
    private void send(Stanza stanza) {
        Stanza message = XMPPCoreStanza.getWrapper(stanza); // if the relay falls back to offline storage
        if (xmpp.getServerRuntimeContext().getResourceRegistry().getHighestPrioSessions(message.getTo(), 0).isEmpty()) {
            hold(message);
            return;
        }
        try {
            xmpp.getServerRuntimeContext().getStanzaRelay().relay(message.getTo(), message, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
        } catch (Exception e) {
            throw new IllegalStateException("message not relayed", e);
        }
    }

    /** Into the offline storage; Vysper 0.7 stores only stanzas that are MessageStanza (or PresenceStanza) objects. */
    private void hold(Stanza message) {
        offline.receive(XMPPCoreStanza.getWrapper(message));
    }

    private Stanza chat(String from, String to, String id, String body, Instant time) {
        return message(from, to, id)
                .startInnerElement("body", NamespaceURIs.JABBER_CLIENT).addText(body).endInnerElement()
                .startInnerElement("delay", NamespaceURIs.URN_XMPP_DELAY).addAttribute("stamp", STAMP.format(time)).endInnerElement()
                .build();
    }

    private StanzaBuilder message(String from, String to, String id) {
        if (data.user(from) == null || data.user(to) == null) throw new IllegalArgumentException("unknown user " + from + " or " + to);
        return new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT)
                .addAttribute("from", jid(from).getFullQualifiedName())
                .addAttribute("to", jid(to).getFullQualifiedName())
                .addAttribute("type", "chat")
                .addAttribute("id", id);
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    /** A message the server still holds for an offline user. body and stamp are null for notices. */
    public static final class HeldMessage {
        public final String id;
        public final String from;   // bare JIDs
        public final String to;
        public final String body;
        public final String stamp;  // the delay stamp
        public final String xml;    // the whole stanza as it will go out

        HeldMessage(Stanza s) {
            id = s.getAttributeValue("id");
            from = s.getFrom() == null ? null : s.getFrom().getBareJID().getFullQualifiedName();
            to = s.getTo().getBareJID().getFullQualifiedName();
            body = text(s, "body");
            XMLElement delay = first(s, "delay");
            stamp = delay == null ? null : delay.getAttributeValue("stamp");
            xml = new Renderer(s).getComplete();
        }

        private static XMLElement first(Stanza s, String name) {
            List<XMLElement> found = s.getInnerElementsNamed(name);
            return found.isEmpty() ? null : found.get(0);
        }

        private static String text(Stanza s, String name) {
            XMLElement e = first(s, name);
            if (e == null) return null;
            StringBuilder b = new StringBuilder();
            for (XMLText t : e.getInnerTexts()) b.append(t.getText());
            return b.toString();
        }
    }

    /** The messages the server still holds for a user (name) who has not logged in since they came, oldest first. */
    public List<HeldMessage> heldMessages(String user) {
        List<HeldMessage> out = new ArrayList<>();
        for (Stanza s : offline.peek(jid(user).getFullQualifiedName())) out.add(new HeldMessage(s));
        return out;
    }

    /**
     * Drops the held chat messages (those with a body) between users a and b, both directions, whose ids
     * are listed, or all of them when ids is empty. Returns the ids dropped.
     */
    List<String> removeHeld(String a, String b, List<String> ids) {
        String ja = jid(a).getFullQualifiedName();
        String jb = jid(b).getFullQualifiedName();
        List<String> removed = new ArrayList<>();
        for (Stanza s : offline.remove(s -> {
            String from = s.getFrom() == null ? null : s.getFrom().getBareJID().getFullQualifiedName();
            String to = s.getTo().getBareJID().getFullQualifiedName();
            boolean between = (ja.equals(from) && jb.equals(to)) || (jb.equals(from) && ja.equals(to));
            return between && !s.getInnerElementsNamed("body").isEmpty()
                    && (ids.isEmpty() || ids.contains(s.getAttributeValue("id")));
        })) {
            removed.add(s.getAttributeValue("id"));
        }
        return removed;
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

    /** The contacts side (profiles, roles, org tree, files). */
    public ContactsApi contacts() { return contacts; }

    /** Handler for IQs in namespace http://akey.im/protocol/xmpp/iq/&lt;name&gt; (any #suffix). */
    public void registerIq(String name, IqHandler handler) {
        customIqs.register(name, handler);
    }

    /** The server's rosters (who is whose friend, friend requests pending). */
    public RosterManager rosters() {
        return (RosterManager) xmpp.getServerRuntimeContext().getStorageProvider(RosterManager.class);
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
