package ak.im.sdk.manager;

import ak.im.AppContext;
import ak.im.module.AKStrException;
import ak.im.module.LoginConfig;
import ak.im.module.ServerConfig;
import ak.im.utils.ChatUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

/**
 * The app's settings and login data, kept in preferences: the chosen server, the account, the
 * login category and the password (its MD5 and its encrypted copy).
 */
public class AppConfigManager {
    private static AppConfigManager instance;
    private final SharedPreferences prefs;
    private final LoginConfig mLoginCfg = new LoginConfig();
    private String loginKey;
    private int loginCategory;
    private String mUserNameFromIntent;
    private String mPasswordFromIntent;

    private AppConfigManager() {
        prefs = AppContext.get().getSharedPreferences("ak_config", Context.MODE_PRIVATE);
        String server = prefs.getString("server", null);
        if (server != null) {
            mLoginCfg.setServer(new Gson().fromJson(server, ServerConfig.class));
        }
        loginKey = prefs.getString("login_key", null);
        loginCategory = prefs.getInt("login_category", 0);
    }

    /**
     * Reads the settings afresh; the application does this when the process starts.
     */
    public static synchronized void init() {
        instance = new AppConfigManager();
    }

    public static synchronized AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    public String getUsername() {
        return prefs.getString("username", null);
    }

    public void setUsername(String username) {
        prefs.edit().putString("username", username).apply();
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    /**
     * 0 until a login category was saved.
     */
    public int getLoginCategory() {
        return loginCategory;
    }

    public void setLoginCategory(int loginCategory) {
        this.loginCategory = loginCategory;
    }

    public void saveLoginKeyAndCategory() {
        prefs.edit().putString("login_key", loginKey).putInt("login_category", loginCategory).apply();
    }

    public String getPhone() {
        return prefs.getString("phone", null);
    }

    public void savePhone(String phone) {
        prefs.edit().putString("phone", phone).apply();
    }

    /**
     * The MD5 of the password, which automatic login uses.
     */
    public String getPassword() {
        return prefs.getString("password", null);
    }

    public void setPassword(String md5Password) {
        prefs.edit().putString("password", md5Password).apply();
    }

    public void setEncryptedPassword(String encryptedPassword) {
        prefs.edit().putString("encrypted_password", encryptedPassword).apply();
    }

    public void savePassword(String md5Password, String encryptedPassword) {
        setPassword(md5Password);
        setEncryptedPassword(encryptedPassword);
    }

    public void clearPwdInSharedPref() {
        prefs.edit().remove("password").remove("encrypted_password").apply();
    }

    public String getmUserNameFromIntent() {
        return mUserNameFromIntent;
    }

    public String getmPasswordFromIntent() {
        return mPasswordFromIntent;
    }

    /**
     * With this setting, pinned conversations keep the order they were pinned in.
     */
    public boolean isFixedTopChat() {
        return prefs.getBoolean("fixed_top_chat", false);
    }

    public boolean isGuideShown() {
        return prefs.getBoolean("guide_shown", false);
    }

    public void setGuideShown() {
        prefs.edit().putBoolean("guide_shown", true).apply();
    }

    public EnterpriseManager getmEnterpriseCfg() {
        return EnterpriseManager.getInstance();
    }

    public LoginConfig getmLoginCfg() {
        return mLoginCfg;
    }

    public ServerConfig getServer() {
        return mLoginCfg.getServer();
    }

    public void saveServer() {
        prefs.edit().putString("server", new Gson().toJson(mLoginCfg.getServer())).apply();
    }

    public static void setCurrentServerConfig(ServerConfig serverConfig) {
        getInstance().mLoginCfg.setServer(serverConfig);
        getInstance().saveServer();
    }

    public static boolean isSupportRegisterUser() {
        ServerConfig server = getInstance().getServer();
        return server != null && server.isSupportRegisterUser();
    }

    public String getAccessToken() {
        return prefs.getString("access_token", null);
    }

    /**
     * Asks the discovery service at discoverUrl what the chosen server is (XMPP host and domain,
     * API host, features). With save, the answer becomes the current server; with effective it
     * counts as discovered.
     */
    public Observable<ServerConfig> startDiscover(String discoverUrl, boolean save, boolean effective) {
        ServerConfig current = getServer();
        return ChatUtils.discoverServerFromRemote(discoverUrl, current == null ? null : current.getToken())
                .map(text -> {
                    JsonObject json = new Gson().fromJson(text, JsonObject.class);
                    if (json.get("returnCode").getAsInt() != 0) {
                        throw new AKStrException(json.get("description").getAsString());
                    }
                    ServerConfig config = new Gson().fromJson(json, ServerConfig.class);
                    config.setSeverData(current.getSeverData());
                    config.setDiscoverHost(discoverUrl);
                    config.setEffective(effective);
                    return config;
                })
                .map(config -> save ? ModuleMapper.instance.apply(config) : config);
    }
    /**
     * Whether a friend may be added without a request when no role decides (server setting; off
     * here).
     */
    public boolean isAllowAutoAddFriend() {
        return prefs.getBoolean("allow_auto_add_friend", false);
    }

    /**
     * Whether the server lets phone numbers be shown to friends at all.
     */
    public boolean isShowNumberToFriendBySystem() {
        return prefs.getBoolean("show_number_by_system", true);
    }

    /**
     * Whether each user may choose to hide the number from friends.
     */
    public boolean isAllowShowNumberToFriendByUser() {
        return prefs.getBoolean("allow_show_number_by_user", true);
    }
}
