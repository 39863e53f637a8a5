// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the cloud drives. Each user and each group (session_id names it) has folders (0 default,
// 1 collection, then its own) holding file messages with their bytes (kept in FileStore), and the
// quota cloudQuota of seed.json; seeded from the "cloud" section. miyundirectory[list|create|modify|delete]
// work the folders (a deleted folder's files go to 0), miyunfiles[|delete|move] a folder's files, and
// cloudcapacity tells the bytes stored and the quota. freeseaweedfschunksuploadtoken gives a token for
// a file of a type and size; POST /cloudupload/<token>?session=&dir=&name= stores bytes of that size in the
// folder and answers their key (downloaded at /file/<key>). A file past the room left of the quota is refused:
// the token (the user's own drive) and miyunfilessave with returnCode 1 and the reason, the upload with status
// 413 and the reason as its body.
package standin.server;

import com.asim.protobuf.Akeychat;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CloudIqs {
    /** A file message in a drive. */
    public static final class CloudFile {
        public String id, from, name, type, key;
        public long size, time, directory;
    }

    static final class Drive {
        final Map<Long, String> folders = new LinkedHashMap<>();
        final List<CloudFile> files = new ArrayList<>();
        long nextId = 2;

        Drive() {
            folders.put(0L, "Default");
            folders.put(1L, "Collection");
        }
    }

    private final Map<String, Drive> drives = new HashMap<>();
    private final StandInServer server;

    private CloudIqs(StandInServer server) {
        this.server = server;
    }

    static CloudIqs register(StandInServer server) {
        CloudIqs iqs = new CloudIqs(server);
        for (ServerData.CloudSeed seed : server.data().cloud) {
            long folder = seed.folder == null ? 0 : iqs.createFolder(seed.owner, seed.folder);
            for (String name : seed.files) {
                iqs.add(seed.owner, folder, seed.owner, name, ("Contents of " + name).getBytes(StandardCharsets.UTF_8));
            }
        }
        server.registerIq("cloudcapacity", (ns, user, type, req) -> iqs.capacity(user, Akeychat.CloudCapacityRequest.parseFrom(req).getSessionId()));
        for (String op : new String[]{"miyundirectorylist", "miyundirectorycreate", "miyundirectorymodify", "miyundirectorydelete"}) {
            server.registerIq(op, (ns, user, type, req) -> iqs.directory(op, user, Akeychat.MiyunDirectoryRequest.parseFrom(req)));
        }
        for (String op : new String[]{"miyunfiles", "miyunfilesdelete", "miyunfilesmove", "miyunfilessave"}) {
            server.registerIq(op, (ns, user, type, req) -> iqs.files(op, user, Akeychat.MiyunFilesRequest.parseFrom(req)));
        }
        server.registerIq("freeseaweedfschunksuploadtoken", (ns, user, type, req) -> iqs.token(user, Akeychat.GetFreeSeaweedfsUploadTokenRequest.parseFrom(req)));
        server.registerHttp("/cloudupload/", iqs::upload);
        return iqs;
    }

    /** Tokens given out: token -> user, type, size. */
    private final Map<String, Object[]> tokens = new HashMap<>();

    private synchronized byte[] token(String user, Akeychat.GetFreeSeaweedfsUploadTokenRequest req) {
        if (!fits(user, req.getSize())) {
            return Akeychat.GetSeaweedfsUploadTokenResponse.newBuilder().setResult(refused(NO_ROOM)).build().toByteArray();
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Object[]{user, req.getType().name().replace("_record", ""), req.getSize()});
        return Akeychat.GetSeaweedfsUploadTokenResponse.newBuilder().setResult(Akeychat.OpBaseResult.getDefaultInstance())
                .setUrl("http://127.0.0.1:" + server.httpPort() + "/cloudupload/" + token).build().toByteArray();
    }

    private void upload(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        Object[] token;
        synchronized (this) {
            token = tokens.remove(ex.getRequestURI().getPath().substring("/cloudupload/".length()));
        }
        byte[] bytes = ex.getRequestBody().readAllBytes();
        Map<String, String> q = HttpApi.query(ex);
        if (token == null || bytes.length != (long) token[2]) {
            HttpApi.reply(ex, 400, "text/plain", "no token for this file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!q.containsKey("dir")) { // a message's file: kept for download only, in no drive
            HttpApi.reply(ex, 200, "text/plain", server.fileStore().put(bytes).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String user = (String) token[0];
        String owner = owner(user, q.getOrDefault("session", ""));
        if (!fits(owner, bytes.length)) {
            HttpApi.reply(ex, 413, "text/plain", NO_ROOM.getBytes(StandardCharsets.UTF_8));
            return;
        }
        CloudFile f = add(owner, Long.parseLong(q.getOrDefault("dir", "0")), user, q.get("name"), bytes, (String) token[1]);
        HttpApi.reply(ex, 200, "text/plain", f.key.getBytes(StandardCharsets.UTF_8));
    }

    /** The drive's owner: the user, or the group a session id ("team#...", "team@chat...") names. */
    private static String owner(String user, String sessionId) {
        if (sessionId.isEmpty()) return user;
        String s = sessionId.contains("#") ? sessionId.substring(0, sessionId.indexOf('#')) : sessionId;
        return s.contains("@") ? s.substring(0, s.indexOf('@')) : s;
    }

    private Drive drive(String owner) {
        return drives.computeIfAbsent(owner, k -> new Drive());
    }

    public synchronized long createFolder(String owner, String name) {
        Drive d = drive(owner);
        d.folders.put(d.nextId, name);
        return d.nextId++;
    }

    /** Keeps a file's bytes in the owner's folder; the file message's id. */
    public String add(String owner, long folder, String from, String name, byte[] bytes) {
        return add(owner, folder, from, name, bytes, "file").id;
    }

    private synchronized CloudFile add(String owner, long folder, String from, String name, byte[] bytes, String type) {
        CloudFile f = new CloudFile();
        f.id = UUID.randomUUID().toString();
        f.from = from;
        f.name = name;
        f.type = type;
        f.key = server.fileStore().put(bytes);
        f.size = bytes.length;
        f.time = System.currentTimeMillis();
        f.directory = folder;
        drive(owner).files.add(f);
        return f;
    }

    /** The owner's files in the folder, oldest first. */
    public synchronized List<CloudFile> files(String owner, long folder) {
        List<CloudFile> out = new ArrayList<>();
        for (CloudFile f : drive(owner).files) if (f.directory == folder) out.add(f);
        return out;
    }

    public synchronized long used(String owner) {
        long used = 0;
        for (CloudFile f : drive(owner).files) used += f.size;
        return used;
    }

    static final String NO_ROOM = "The cloud drive has no room for this file";

    /** Whether size bytes more stay within the owner's quota. */
    private synchronized boolean fits(String owner, long size) {
        return used(owner) + size <= server.data().cloudQuota;
    }

    private synchronized byte[] capacity(String user, String sessionId) {
        return Akeychat.CloudCapacityResponse.newBuilder().setUsed(used(owner(user, sessionId)))
                .setTotal(server.data().cloudQuota).build().toByteArray();
    }

    private static Akeychat.OpBaseResult refused(String why) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(1).setDescription(why).build();
    }

    private synchronized byte[] directory(String op, String user, Akeychat.MiyunDirectoryRequest req) {
        Drive d = drive(owner(user, req.getSessionId()));
        Akeychat.MiyunDirectoryResponse.Builder out = Akeychat.MiyunDirectoryResponse.newBuilder();
        String name = req.getName().trim();
        boolean own = req.getDirectoryId() > 1 && d.folders.containsKey(req.getDirectoryId());
        if ((op.equals("miyundirectorycreate") || op.equals("miyundirectorymodify")) && (name.isEmpty() || name.length() > 20)) {
            return out.setResult(refused("A folder's name has 1 to 20 characters")).build().toByteArray();
        }
        if (op.equals("miyundirectorycreate") || op.equals("miyundirectorymodify")) {
            if (d.folders.containsValue(name)) return out.setResult(refused("A folder of that name exists")).build().toByteArray();
        }
        if ((op.equals("miyundirectorymodify") || op.equals("miyundirectorydelete")) && !own) {
            return out.setResult(refused("No such folder of yours")).build().toByteArray();
        }
        switch (op) {
            case "miyundirectorycreate":
                out.setDirectoryId(d.nextId);
                d.folders.put(d.nextId++, name);
                break;
            case "miyundirectorymodify":
                d.folders.put(req.getDirectoryId(), name);
                break;
            case "miyundirectorydelete":
                d.folders.remove(req.getDirectoryId());
                for (CloudFile f : d.files) if (f.directory == req.getDirectoryId()) f.directory = 0;
                break;
            default:
                for (Map.Entry<Long, String> e : d.folders.entrySet()) {
                    long count = d.files.stream().filter(f -> f.directory == e.getKey()).count();
                    out.addDirectories(Akeychat.MiyunDirectory.newBuilder().setDirectoryId(e.getKey()).setName(e.getValue()).setCount(count));
                }
        }
        return out.setResult(Akeychat.OpBaseResult.getDefaultInstance()).build().toByteArray();
    }

    private synchronized byte[] files(String op, String user, Akeychat.MiyunFilesRequest req) {
        Drive d = drive(owner(user, req.getSessionId()));
        Akeychat.MiyunFilesResponse.Builder out = Akeychat.MiyunFilesResponse.newBuilder();
        if (op.equals("miyunfilesmove") && !d.folders.containsKey(req.getTargetDirectoryId())) {
            return out.setResult(refused("No such folder")).build().toByteArray();
        }
        byte[] saved = op.equals("miyunfilessave") ? server.fileStore().get(req.getFile().getKey()) : null;
        if (op.equals("miyunfilessave") && (saved == null || !d.folders.containsKey(req.getDirectoryId()))) {
            return out.setResult(refused(saved == null ? "No such file" : "No such folder")).build().toByteArray();
        } else if (op.equals("miyunfilessave") && !fits(owner(user, req.getSessionId()), saved.length)) {
            return out.setResult(refused(NO_ROOM)).build().toByteArray();
        } else if (op.equals("miyunfilessave")) {
            add(owner(user, req.getSessionId()), req.getDirectoryId(), req.getFile().getFrom(), req.getFile().getName(), saved, req.getFile().getType());
        } else if (op.equals("miyunfilesdelete")) {
            d.files.removeIf(f -> req.getIdsList().contains(f.id));
        } else if (op.equals("miyunfilesmove")) {
            for (CloudFile f : d.files) if (req.getIdsList().contains(f.id)) f.directory = req.getTargetDirectoryId();
        } else {
            List<CloudFile> all = files(owner(user, req.getSessionId()), req.getDirectoryId());
            out.setTotal(all.size());
            for (CloudFile f : all.subList(Math.min(req.getOffset(), all.size()), Math.min(req.getOffset() + req.getLimit(), all.size()))) {
                out.addFiles(Akeychat.MiyunFile.newBuilder().setId(f.id).setFrom(f.from).setName(f.name).setType(f.type)
                        .setKey(f.key).setSize(f.size).setTime(f.time));
            }
        }
        return out.setResult(Akeychat.OpBaseResult.getDefaultInstance()).build().toByteArray();
    }
}
