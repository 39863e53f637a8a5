package ak.im.sdk.manager;

import ak.im.module.ServerConfig;
import ak.im.module.User;
import ak.im.utils.Logger;
import ak.network.UserApi;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The people: the accounts on the server and the contacts (the roster) by user name.
 */
public class ContactManager {
    private static final String TAG = "ContactManager";
    private static final ContactManager instance = new ContactManager();
    private final Map<String, User> contacters = new ConcurrentHashMap<>();

    public static ContactManager getInstance() {
        return instance;
    }

    /**
     * Finds the user name behind what was typed to log in. The chosen server is discovered first
     * when it is not yet.
     */
    public static Observable<UserApi.AccountResult> queryUserName(String loginKey, String password, String keyType, String loginType) {
        ServerConfig server = AppConfigManager.getInstance().getServer();
        Observable<ServerConfig> discovered = server.isEffective() ? Observable.just(server)
                : AppConfigManager.getInstance().startDiscover(server.getDiscoverHost(), true, true);
        return discovered.flatMap(config -> new Retrofit.Builder().baseUrl(config.getApiHost())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(UserApi.class)
                .queryAccount(loginKey, keyType, password));
    }

    /**
     * Reads the contacts afresh from the server's roster; false when not logged in or the roster
     * does not come.
     */
    public boolean loadContactsFromRoster() {
        XMPPConnection connection = ConnectionManager.getInstance().getConnection();
        if (connection == null || !connection.isAuthenticated()) {
            return false;
        }
        Roster roster = Roster.getInstanceFor(connection);
        try {
            roster.reloadAndWait();
        } catch (Exception e) {
            Logger.w(TAG, "roster not loaded:" + e);
            return false;
        }
        contacters.clear();
        for (RosterEntry entry : roster.getEntries()) {
            User user = new User(entry.getJid().getLocalpartOrNull().toString());
            user.setJID(entry.getJid().toString());
            user.setNickName(entry.getName());
            contacters.put(user.getName(), user);
        }
        return true;
    }
}
