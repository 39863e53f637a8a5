// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the server's live data, loaded from stubs/server/seed.json (users, rosters, enterprises,
// seeded chat messages), and what users changed at run time (pinned sessions, read receipts, destroy requests).
package standin.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ServerData {
    /** The service account that is in every user's roster and has every user in its own. */
    public static final String SERVICE = "customerservice";

    public static final class User {
        public String name;      // XMPP local part
        public String password;  // plain; the XMPP password is its lower-case hex MD5
        public String phone;
        public String akeyId;    // the account id a person types to log in
        public String nickname;
        public List<String> roster = new ArrayList<>(); // names of friends (mutual "both" subscriptions)
        // given at sign-up (SignupApi)
        public String email;
        public String weChatNickName;
        public String bdsId;
        public String thurayaId;
        public String whatsAppId;
        public String keySn;     // the serial number of the security key bound at sign-up
        public String bindingId; // the key bound ("type_serial", e.g. akey.sc_<card>), when not the sign-up one; "" none

        public String getName() { return name; }
        public String getPassword() { return password; }
        public String getPhone() { return phone; }
        public String getAkeyId() { return akeyId; }
        public String getNickname() { return nickname; }
        public List<String> getRoster() { return roster; }
    }

    public static final class Enterprise {
        public String id;
        public String serverName;
        public String discoverToken;
        public boolean supportRegisterUser; // sign-up open (SignupApi)
        public boolean supportSmsService;   // sign-up codes go out by SMS; else the code is 1024
        public boolean supportBurn;         // burn-after-reading may be forbidden per group
        public int maxMemberCount = 500;    // the most members a group may have
        public boolean allowAutoAddFriend;  // a friend is added without a request when no role decides
        public String publishUrl;           // where its app is published (HttpApi's OSS center); none: refused

        public String getId() { return id; }
        public String getServerName() { return serverName; }
        public String getDiscoverToken() { return discoverToken; }
    }

    /** A seeded chat message, held for its recipient from server start until the recipient logs in. */
    /** A group (a room on the chat.im.example service): its properties change through GroupIqs. */
    public static final class Group {
        public String name;      // the room's local part
        public String subject;
        public String owner;
        public List<String> managers = new ArrayList<>();
        public List<String> members = new ArrayList<>();
        public String news;
        public boolean isPublic, joinDirect; // listed among the public groups; users come in by a link or Join
        public Map<String, List<Integer>> signIns = new LinkedHashMap<>(); // member -> days ago of each sign-in (SignIqs)
        public long version = 1;
        public List<Message> messages = new ArrayList<>(); // seeded into the room's history (from, body)
        public transient com.asim.protobuf.Akeychat.MucRoomSetPropertiesRequest properties;
        public java.util.Map<String, String> aliases = new java.util.HashMap<>(); // member -> alias in the group
        public java.util.Set<String> pushOff = new java.util.HashSet<>();        // members who switched push off
        public List<Review> reviews = new ArrayList<>();
    }

    /** A group review: its subject, items and files (URLs), and what each reviewer gave (feedback may be missing). */
    public static final class Review {
        public long id;
        public String subject;
        public List<String> items = new ArrayList<>();
        public List<String> attachments = new ArrayList<>();
        public List<ReviewResult> results = new ArrayList<>();
    }

    public static final class ReviewResult {
        public String reviewer;
        public String feedback;
        public List<Integer> scores = new ArrayList<>(); // one per item of the review
    }

    /** The groups a user (name) is in. */
    public synchronized List<Group> groupsOf(String user) {
        List<Group> out = new ArrayList<>();
        for (Group g : groups) if (g.members.contains(user)) out.add(g);
        return out;
    }

    /** A notice to a user: an invitation into a group (status pending, accepted or rejected). */
    public static final class Notice {
        public String id;
        public String group;
        public String user;
        public String inviter;
        public String status = "pending";
    }

    public final List<Notice> notices = new ArrayList<>();

    public synchronized Group group(String name) {
        for (Group g : groups) if (g.name.equals(name)) return g;
        return null;
    }

    public static final class Message {
        public String from;      // user names
        public String to;
        public String body;
        public int minutesAgo;   // its time is server start minus this

        public String getFrom() { return from; }
        public String getTo() { return to; }
        public String getBody() { return body; }
        public int getMinutesAgo() { return minutesAgo; }
    }

    /** A pinned conversation of one user (from the sessionstick IQ). */
    public static final class Pin {
        public final String with;      // bare JID as the client sent it
        public final String chatType;
        public final long stickTime;

        Pin(String with, String chatType, long stickTime) {
            this.with = with;
            this.chatType = chatType;
            this.stickTime = stickTime;
        }
    }

    /** A read receipt: reader read the messages with these ids that came from with (messageread IQ). */
    public static final class ReadReceipt {
        public final String reader;    // user name
        public final String with;      // bare JID
        public final List<String> ids;
        public final long time;

        ReadReceipt(String reader, String with, List<String> ids, long time) {
            this.reader = reader;
            this.with = with;
            this.ids = ids;
            this.time = time;
        }
    }

    /** A destroy request (messagedestroy IQ): ids empty means all; removed = ids of the held messages it removed. */
    public static final class DestroyRequest {
        public final String by;        // user name
        public final String with;      // bare JID
        public final List<String> ids;
        public final List<String> removed;
        public final long time;

        DestroyRequest(String by, String with, List<String> ids, List<String> removed, long time) {
            this.by = by;
            this.with = with;
            this.ids = ids;
            this.removed = removed;
            this.time = time;
        }
    }

    /** A setting an administrator fixed for a user: the server refuses to change it, giving the reason. */
    public static final class LockedSetting {
        public String user;      // user name
        public String key;       // e.g. "sendRecvReadReceipts"
        public String reason;

        public String getUser() { return user; }
        public String getKey() { return key; }
        public String getReason() { return reason; }
    }

    public List<User> users = new ArrayList<>();
    public List<Enterprise> enterprises = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<LockedSetting> lockedSettings = new ArrayList<>();
    public PrivacyPolicy privacyPolicy = new PrivacyPolicy(); // what the server allows users (SettingsIqs)
    public String caName;   // the certificate authority (KeysIqs, cadata)
    public Map<String, String> logos = new LinkedHashMap<>(); // logo file -> its colour, served at /logo/<file> (HttpApi)
    public List<ABKeySeed> abkeys = new ArrayList<>(); // Bluetooth keys by serial: model and latest firmware (KeysIqs)
    public long cloudQuota; // bytes each user's or group's cloud drive holds (CloudIqs)
    public List<CloudSeed> cloud = new ArrayList<>();
    public List<ThirdApp> thirdApps = new ArrayList<>(); // apps known to share into the app (SessionIqs)
    public List<Feed> bots = new ArrayList<>(), channels = new ArrayList<>(); // FeedIqs; they write as name@bot.im.example / name@channel.im.example

    /** A bot or a channel: its name (also its id inside the server), its display name, who follows it. */
    public static final class Feed {
        public String name, nickname;
        public List<String> followers = new ArrayList<>();
    }

    /** The JID a bot or a channel of that name writes from, or null. */
    public synchronized String feedJid(String name) {
        for (Feed f : bots) if (f.name.equals(name)) return name + "@bot." + StandInServer.DOMAIN;
        for (Feed f : channels) if (f.name.equals(name)) return name + "@channel." + StandInServer.DOMAIN;
        return null;
    }

    public static final class ThirdApp {
        public String appId, appName, appLogo, smallAppLogo; // logos: paths on the HTTP side
    }

    public static final class PrivacyPolicy {
        public boolean showNumberBySystem, allowShowNumberByUser, searchByPhoneSystem, allowSearchByPhoneDefined;
    }

    public static final class ABKeySeed {
        public String serial, model, firmware;
    }

    /** A folder of an owner's (user or group name) cloud drive, seeded with files of these names. */
    public static final class CloudSeed {
        public String owner;
        public String folder;
        public List<String> files = new ArrayList<>();
    }

    private final transient Map<String, Map<String, Pin>> pins = new LinkedHashMap<>();
    private final transient List<ReadReceipt> reads = new ArrayList<>();
    private final transient List<String[]> reports = new ArrayList<>();
    private final transient List<DestroyRequest> destroys = new ArrayList<>();

    public static ServerData load(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            ServerData data = new Gson().fromJson(in, ServerData.class);
            if (data.messages == null) data.messages = new ArrayList<>();
            if (data.lockedSettings == null) data.lockedSettings = new ArrayList<>();
            for (User u : data.users) {
                if (u.roster == null) u.roster = new ArrayList<>();
            }
            User service = data.user(SERVICE);
            for (User u : data.users) {
                if (service == null || u == service) continue;
                if (!u.roster.contains(SERVICE)) u.roster.add(SERVICE);
                if (!service.roster.contains(u.name)) service.roster.add(u.name);
            }
            return data;
        }
    }

    public List<User> getUsers() { return users; }
    public List<Enterprise> getEnterprises() { return enterprises; }
    public List<Message> getMessages() { return messages; }

    /** The user whose bare JID is name@im.example, or null. */
    public synchronized User userByJid(String jid) {
        if (jid == null || !jid.endsWith("@" + StandInServer.DOMAIN)) return null;
        return user(jid.substring(0, jid.length() - StandInServer.DOMAIN.length() - 1));
    }

    /** Keeps (or, with stickTime 0, removes) a pin of user, keyed by its with. */
    public synchronized void pin(String user, String with, String chatType, long stickTime) {
        Map<String, Pin> mine = pins.computeIfAbsent(user, k -> new LinkedHashMap<>());
        if (stickTime == 0) mine.remove(with);
        else mine.put(with, new Pin(with, chatType, stickTime));
    }

    /** The pins of a user (name), in the order they were first set. */
    public synchronized List<Pin> pins(String user) {
        Map<String, Pin> mine = pins.get(user);
        return mine == null ? Collections.emptyList() : new ArrayList<>(mine.values());
    }

    /** A message reported by a user (name): {reporter, with, message id, type, content}. */
    public synchronized void recordReport(String... report) {
        reports.add(report);
    }

    /** The reports, oldest first. */
    public synchronized List<String[]> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized void recordRead(String reader, String with, List<String> ids) {
        reads.add(new ReadReceipt(reader, with, new ArrayList<>(ids), System.currentTimeMillis()));
    }

    /** The read receipts recorded for a reader (name), oldest first. */
    public synchronized List<ReadReceipt> reads(String reader) {
        List<ReadReceipt> out = new ArrayList<>();
        for (ReadReceipt r : reads) if (r.reader.equals(reader)) out.add(r);
        return out;
    }

    public synchronized void recordDestroy(String by, String with, List<String> ids, List<String> removed) {
        destroys.add(new DestroyRequest(by, with, new ArrayList<>(ids), new ArrayList<>(removed), System.currentTimeMillis()));
    }

    /** Every destroy request recorded, oldest first. */
    public synchronized List<DestroyRequest> destroys() {
        return new ArrayList<>(destroys);
    }

    /** A new account (sign-up). */
    public synchronized void addUser(User u) {
        users.add(u);
    }

    public synchronized User user(String name) {
        for (User u : users) if (u.name.equals(name)) return u;
        return null;
    }

    public synchronized User userByAkeyId(String akeyId) {
        for (User u : users) if (akeyId.equals(u.akeyId)) return u;
        return null;
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users) if (phone.equals(u.phone)) return u;
        return null;
    }

    /** Why the setting key of user is fixed, or null when the user may change it. */
    public synchronized String lockReason(String user, String key) {
        for (LockedSetting l : lockedSettings) if (l.user.equals(user) && l.key.equals(key)) return l.reason;
        return null;
    }

    public synchronized Enterprise enterprise(String id) {
        for (Enterprise e : enterprises) if (e.id.equals(id)) return e;
        return null;
    }

    public synchronized Enterprise enterpriseByToken(String token) {
        for (Enterprise e : enterprises) if (token.equals(e.discoverToken)) return e;
        return null;
    }
}
