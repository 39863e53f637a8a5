// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the server's live data, loaded from stubs/server/seed.json (users, rosters, enterprises).
package standin.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ServerData {

    public static final class User {
        public String name;      // XMPP local part
        public String password;  // plain; the XMPP password is its lower-case hex MD5
        public String phone;
        public String akeyId;    // the account id a person types to log in
        public String nickname;
        public List<String> roster = new ArrayList<>(); // names of friends (mutual "both" subscriptions)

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

        public String getId() { return id; }
        public String getServerName() { return serverName; }
        public String getDiscoverToken() { return discoverToken; }
    }

    public List<User> users = new ArrayList<>();
    public List<Enterprise> enterprises = new ArrayList<>();

    public static ServerData load(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            ServerData data = new Gson().fromJson(in, ServerData.class);
            for (User u : data.users) {
                if (u.roster == null) u.roster = new ArrayList<>();
            }
            return data;
        }
    }

    public List<User> getUsers() { return users; }
    public List<Enterprise> getEnterprises() { return enterprises; }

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

    public synchronized Enterprise enterprise(String id) {
        for (Enterprise e : enterprises) if (e.id.equals(id)) return e;
        return null;
    }

    public synchronized Enterprise enterpriseByToken(String token) {
        for (Enterprise e : enterprises) if (token.equals(e.discoverToken)) return e;
        return null;
    }
}
