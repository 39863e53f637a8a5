// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the entry point. Starts the XMPP side (Apache Vysper, domain im.example, 127.0.0.1 only)
// and the HTTP side from stubs/server/seed.json, once per JVM; holds the seeded chat messages for their
// recipients, sends messages on a user's behalf (deliver), answers the session IQs (SessionIqs) and sign-up,
// reset and phone change (SignupApi, which adds accounts and changes passwords through it), and lets
// tests take XMPP down and up again, add custom IQ handlers and HTTP endpoints and see held messages.
package standin.server;

import com.sun.net.httpserver.HttpHandler;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.xml.fragment.Renderer;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Conference;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Occupant;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Room;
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
    static final String ATTACHMENT_NS = "http://akey.im/protocol/xmpp/message/attachment";
    private FileStore files;
    private CloudIqs cloud;
    private GroupIqs groupIqs;
    private final Conference conference = new Conference("Groups");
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
    private WorkflowApi workflows;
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

        MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry() {
            { overridePolicy = OverridePolicy.ACCEPT; } // the stand-in's rosters replace Vysper's
        };
        storage.add(new Rosters());
        storage.add(offline);
        storage.add(new InMemoryRoomStorageProvider());
        storage.add(new InMemoryOccupantStorageProvider());
        KeysIqs keys = new KeysIqs(data);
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
            xmpp.addModule(new MUCModule("chat", conference));
            xmpp.addModule(customIqs);
            SessionIqs.register(this);
            groupIqs = GroupIqs.register(this, conference);
            SignIqs.register(this);
            FeedIqs.register(this);
            for (ServerData.Group g : data.groups) {
                for (ServerData.Message m : g.messages) deliverGroup(m.from, g.name, m.body, m.minutesAgo);
            }
            SettingsIqs.register(this);
            xmpp.addModule(keys);
            keys.register(this);
            files = FileStore.register(this);
            cloud = CloudIqs.register(this);
            SignupApi.register(this);
            contacts = ContactsApi.register(this);
            RedPacketsApi.register(this);
            workflows = WorkflowApi.register(this);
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
     * Sends a chat message from user (or bot or channel) {@code from} to user {@code to} as if {@code from} had sent it, with a
     * new id and a delay stamp of now: at once when {@code to} is online, else held until {@code to} logs in.
     * Returns the message id.
     */
    public String deliver(String from, String to, String body) {
        String id = newId();
        send(chat(from, to, id, body, Instant.now()));
        return id;
    }

    /** A burn-after-read text from user {@code from} to user {@code to}: destroyed once read. Returns its id. */
    public String deliverBurn(String from, String to, String body) {
        String id = newId();
        send(message(from, to, id).startInnerElement("body", NamespaceURIs.JABBER_CLIENT).addText(body).endInnerElement()
                .startInnerElement("burn", "http://akey.im/protocol/xmpp/message/burn").endInnerElement().build());
        return id;
    }

    /**
     * A call control message ({@code <unstablechat type chatid/>}, e.g. type "launch_unstablechat": an
     * invite) from user {@code from} to user {@code to}, relayed as the server relays those of the app.
     */
    public void sendCallControl(String from, String to, String type, String chatId) {
        send(message(from, to, newId()).startInnerElement("unstablechat", "http://akey.im/protocol/xmpp/message/unstablechat")
                .addAttribute("type", type).addAttribute("chatid", chatId).endInnerElement().build());
    }

    /**
     * A group message from user {@code from} in group {@code group}, as the room sends it: to each member in
     * the room now, and into the room's history. Returns the message id.
     */
    public String deliverGroup(String from, String group, String body) {
        return deliverGroup(from, group, body, 0);
    }

    /**
     * A member's message in the group that carries a file (type image, video, file or audio; the bytes are kept
     * for download at /file/<key>), as the room sends it. Returns the message id.
     */
    public String deliverGroupAttachment(String from, String group, String type, String name, byte[] bytes) {
        return deliverGroup(from, group, name, 0, type, "key", files.put(bytes));
    }

    /** attachment: none, or its type and then its attributes as name, value (a file's key). */
    private String deliverGroup(String from, String group, String body, int minutesAgo, String... attachment) {
        Room room = conference.findRoom(new EntityImpl(group, GroupIqs.MUC_DOMAIN, null));
        String id = newId();
        StanzaBuilder builder = new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT)
                .addAttribute("from", room.getJID().getFullQualifiedName() + "/" + from)
                .addAttribute("type", "groupchat").addAttribute("id", id)
                .startInnerElement("body", NamespaceURIs.JABBER_CLIENT).addText(body).endInnerElement();
        if (attachment.length > 0) {
            builder.startInnerElement("attachment", ATTACHMENT_NS).addAttribute("type", attachment[0]).addAttribute("name", body);
            for (int i = 1; i + 1 < attachment.length; i += 2) builder.addAttribute(attachment[i], attachment[i + 1]);
            builder.endInnerElement();
        }
        Stanza message = builder.build();
        Occupant sender = new Occupant(jid(from), from, room, org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Role.Participant);
        java.util.Calendar time = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        time.add(java.util.Calendar.MINUTE, -minutesAgo);
        room.getHistory().append(StanzaBuilder.createForward(message, jid(from), room.getJID()).build(), sender, time);
        for (Occupant o : room.getOccupants()) {
            Stanza to = StanzaBuilder.createForward(message, new EntityImpl(group, GroupIqs.MUC_DOMAIN, from), o.getJid()).build();
            try {
                xmpp.getServerRuntimeContext().getStanzaRelay().relay(o.getJid(), to, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
            } catch (Exception e) {
                throw new IllegalStateException("group message not relayed", e);
            }
        }
        return id;
    }

    /**
     * Tells a member (name) that a group changed: a message from the room, as its {@code operator}, carrying
     * the Base64 MucRoomUpdatePresenceMessage, to each of the member's connected resources (a room's message
     * goes to full addresses); one offline learns the change from the group list at its next login.
     */
    void sendGroupUpdate(String member, String group, String operator, byte[] update) {
        for (String to : resources(member)) {
            send(new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT)
                    .addAttribute("from", group + "@" + GroupIqs.MUC_DOMAIN + "/" + operator)
                    .addAttribute("to", to)
                    .addAttribute("type", "groupchat").addAttribute("id", newId())
                    .startInnerElement("mucroomupdate", "http://akey.im/protocol/xmpp/message/mucroomupdate")
                    .addText(java.util.Base64.getEncoder().encodeToString(update)).endInnerElement().build());
        }
    }

    /** The full addresses of the member's connected resources. */
    private List<String> resources(String member) {
        ResourceRegistry registry = xmpp.getServerRuntimeContext().getResourceRegistry();
        List<String> out = new java.util.ArrayList<>();
        for (SessionContext session : registry.getSessions(jid(member))) {
            for (String resource : registry.getResourcesForSession(session)) {
                out.add(jid(member).getFullQualifiedName() + "/" + resource);
            }
        }
        return out;
    }

    /**
     * Tells a member (name) that someone came into the group or went (reason "quit", "kick"): the
     * room's presence of that user, its item carrying the user, the actor and the new versions.
     */
    void sendGroupPresence(String member, String group, String user, String actor, String reason, long version, long listVersion) {
        for (String to : resources(member)) {
            StanzaBuilder presence = new StanzaBuilder("presence", NamespaceURIs.JABBER_CLIENT)
                    .addAttribute("from", group + "@" + GroupIqs.MUC_DOMAIN + "/" + user).addAttribute("to", to);
            if (reason != null) presence.addAttribute("type", "unavailable");
            presence.startInnerElement("x", NamespaceURIs.XEP0045_MUC_USER).startInnerElement("item", NamespaceURIs.XEP0045_MUC_USER)
                    .addAttribute("jid", jid(user).getFullQualifiedName()).addAttribute("role", reason == null ? "moderator" : "none")
                    .addAttribute("versioncode", String.valueOf(version)).addAttribute("listversioncode", String.valueOf(listVersion))
                    .startInnerElement("actor", NamespaceURIs.XEP0045_MUC_USER).addAttribute("jid", jid(actor).getFullQualifiedName()).endInnerElement();
            if (reason != null) presence.startInnerElement("reason", NamespaceURIs.XEP0045_MUC_USER).addText(reason).endInnerElement();
            send(presence.endInnerElement().endInnerElement().build());
        }
    }

    /** A custom request (name) as the user sent it (for tests and walks); the reply's protobuf bytes. */
    public byte[] iq(String name, String user, com.google.protobuf.MessageLite request) throws Exception {
        return customIqs.handler(name).handle("", user, "set", request.toByteArray());
    }

    /** The review (by id) is destroyed (for tests and walks); its group's members are told. */
    public void destroyReview(long id) {
        groupIqs.destroyReview(id);
    }

    /** Tells a member that a group review went: a message from the room naming it. */
    void sendReviewDestroyed(String member, String group, long id) {
        for (String to : resources(member)) {
            send(new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT)
                    .addAttribute("from", group + "@" + GroupIqs.MUC_DOMAIN).addAttribute("to", to)
                    .addAttribute("type", "groupchat").addAttribute("id", newId())
                    .startInnerElement("reviewdestroy", "http://akey.im/protocol/xmpp/message/reviewdestroy")
                    .addAttribute("id", String.valueOf(id)).endInnerElement().build());
        }
    }

    /** A member (user) gives a review (id) their scores, one per item, and feedback (for walks and tests, as their device would). */
    public void giveReview(String user, long id, List<Integer> scores, String feedback) {
        groupIqs.giveReview(user, id, scores, feedback);
    }

    /** Tells a member that the creator launched a group review: the creator's message in the room, naming it (and its id). */
    void sendReviewCreated(String member, String group, String creator, String subject, long id) {
        for (String to : resources(member)) {
            send(new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT)
                    .addAttribute("from", group + "@" + GroupIqs.MUC_DOMAIN + "/" + creator).addAttribute("to", to)
                    .addAttribute("type", "groupchat").addAttribute("id", newId())
                    .startInnerElement("body", NamespaceURIs.JABBER_CLIENT).addText("[Review] " + subject).endInnerElement()
                    .startInnerElement("review", "http://akey.im/protocol/xmpp/message/review").addAttribute("id", String.valueOf(id)).endInnerElement().build());
        }
    }

    /** The inviter invites the user into the group (for tests and walks): the user gets a notice. */
    public void inviteToGroup(String group, String user, String inviter) {
        groupIqs.invite(data.group(group), user, inviter);
    }

    /** A notice (its id and text) to the user, from the server itself; held while the user is offline. */
    void sendNotice(String user, String id, String text) {
        send(new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT)
                .addAttribute("from", DOMAIN).addAttribute("to", jid(user).getFullQualifiedName())
                .addAttribute("type", "chat").addAttribute("id", newId())
                .startInnerElement("body", NamespaceURIs.JABBER_CLIENT).addText(text).endInnerElement()
                .startInnerElement("notice", "http://akey.im/protocol/xmpp/message/notice").addAttribute("id", id).endInnerElement().build());
    }

    /** Brings a user into a group as the inviter did (for tests and walks); the members learn it. */
    public void addGroupMember(String group, String user, String inviter) {
        groupIqs.join(data.group(group), user, inviter);
    }

    /**
     * Changes a group's properties as its owner would (for tests and walks).
     */
    public void setGroupProperties(com.asim.protobuf.Akeychat.MucRoomSetPropertiesRequest request) throws Exception {
        ServerData.Group g = data.group(request.getRoom().split("@")[0]);
        customIqs.handler("mucroomsetproperties").handle("", g.owner, "set", request.toByteArray());
    }

    /** The bodies of the group's messages the room keeps, oldest first (as its member reader sees them). */
    public List<String> groupHistory(String group, String reader) {
        Room room = conference.findRoom(new EntityImpl(group, GroupIqs.MUC_DOMAIN, null));
        List<String> bodies = new ArrayList<>();
        Occupant o = new Occupant(jid(reader), reader, room, org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Role.Participant);
        for (Stanza s : room.getHistory().createStanzas(o, true, null)) {
            String body = HeldMessage.text(s, "body");
            if (body != null) bodies.add(body);
        }
        return bodies;
    }

    /**
     * Sends a message that carries a file (type image, video, file or audio; the bytes are kept for download at
     * /file/<key>) or, with bytes null, a card (type card, name the card as JSON: type single, group, bot or channel, and userName).
     * Returns the message id.
     */
    public String deliverAttachment(String from, String to, String type, String name, byte[] bytes) {
        return deliverAttachment(from, to, type, name, bytes, false);
    }

    /** The same, burn-after-read when burn is set (a picture or a video: destroyed once seen). */
    public String deliverAttachment(String from, String to, String type, String name, byte[] bytes, boolean burn) {
        String id = newId();
        StanzaBuilder message = message(from, to, id)
                .startInnerElement("body", NamespaceURIs.JABBER_CLIENT).addText(name).endInnerElement()
                .startInnerElement("attachment", ATTACHMENT_NS).addAttribute("type", type).addAttribute("name", name);
        if (bytes != null) {
            message.addAttribute("key", files.put(bytes)).addAttribute("size", String.valueOf(bytes.length));
        }
        message.endInnerElement();
        if (burn) {
            message.startInnerElement("burn", "http://akey.im/protocol/xmpp/message/burn").endInnerElement();
        }
        send(message.build());
        return id;
    }

    /** An article (its page kept at /file/<key>) from user from to a user or into a group, that may be shared or not. Returns the message id. */
    public String deliverArticle(String from, String to, String title, boolean allowShare) {
        String url = files.put(("<h1>" + title + "</h1>").getBytes());
        if (data.group(to) != null) return deliverGroup(from, to, title, 0, "articles", "url", url, "allowShare", String.valueOf(allowShare));
        String id = newId();
        send(message(from, to, id).startInnerElement("body", NamespaceURIs.JABBER_CLIENT).addText(title).endInnerElement()
                .startInnerElement("attachment", ATTACHMENT_NS).addAttribute("type", "articles").addAttribute("name", title)
                .addAttribute("url", url).addAttribute("allowShare", String.valueOf(allowShare)).endInnerElement().build());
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

    /** A notice from the approval account about approval workflowid (of definition defineId), with its text, stamped secondsAgo. */
    String sendApprovalNotice(String to, String text, String workflowid, String defineId, long secondsAgo) {
        String id = newId();
        send(message(WorkflowApi.ACCOUNT, to, id)
                .startInnerElement("body", NamespaceURIs.JABBER_CLIENT).addText(text).endInnerElement()
                .startInnerElement("approvalnotice", WorkflowApi.NOTICE_NS).addAttribute("workflowid", workflowid)
                .addAttribute("workflowdefineid", defineId).endInnerElement()
                .startInnerElement("delay", NamespaceURIs.URN_XMPP_DELAY).addAttribute("stamp", STAMP.format(Instant.now().minusSeconds(secondsAgo))).endInnerElement()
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

    /** From a user, or from a bot or channel of that name (its own JID). */
    private StanzaBuilder message(String from, String to, String id) {
        String sender = data.user(from) != null ? jid(from).getFullQualifiedName() : data.feedJid(from);
        if (sender == null || data.user(to) == null) throw new IllegalArgumentException("unknown user " + from + " or " + to);
        return new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT)
                .addAttribute("from", sender)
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

    /** A new account (sign-up): its XMPP login, and the service account as its friend both ways. */
    void addAccount(ServerData.User u) throws Exception {
        org.apache.vysper.xmpp.server.ServerRuntimeContext context = xmpp.getServerRuntimeContext();
        ((AccountManagement) context.getStorageProvider(AccountManagement.class)).addUser(jid(u.name), md5Hex(u.password));
        data.addUser(u);
        ServerData.User service = data.user(ServerData.SERVICE);
        if (service == null) return;
        RosterManager rosters = (RosterManager) context.getStorageProvider(RosterManager.class);
        u.roster.add(service.name);
        service.roster.add(u.name);
        rosters.addContact(jid(u.name), new RosterItem(jid(service.name), service.nickname, SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
        rosters.addContact(jid(service.name), new RosterItem(jid(u.name), u.nickname, SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
    }

    /** A new password for a user; the XMPP password follows. */
    void changePassword(ServerData.User u, String password) throws Exception {
        ((AccountManagement) xmpp.getServerRuntimeContext().getStorageProvider(AccountManagement.class)).changePassword(jid(u.name), md5Hex(password));
        u.password = password;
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

    /** The cloud drives. */
    public CloudIqs cloud() { return cloud; }

    FileStore fileStore() { return files; }

    /** The contacts side (profiles, roles, org tree, files). */
    public ContactsApi contacts() { return contacts; }

    /** The approvals and workflows. */
    public WorkflowApi workflows() { return workflows; }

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
