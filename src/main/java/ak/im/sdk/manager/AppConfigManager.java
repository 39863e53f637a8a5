/*
 * Wraps the "ak_config" preferences in a lazily made singleton. The saved server, login key and
 * login category are read once into fields, while most other values are read from the preferences
 * on every call. Network work goes out three ways: discovery through ChatUtils, account requests
 * through a Retrofit UserApi built against the current server's API host, and certificate calls
 * through an SDK that needs the authority name fetched by queryCerts. Sign-up and password reset
 * each keep their request in a field, and server changes reach the screens as events.
 */
package ak.im.sdk.manager;

import ak.event.FeatureSupportEvent;
import ak.event.GroupMaxCountEvent;
import ak.event.LicenseChangedEvent;
import ak.im.module.SignResult;
import ak.im.AppContext;
import ak.im.module.AKHttpException;
import ak.im.module.AKStrException;
import ak.im.module.ApiResult;
import ak.im.module.LoginConfig;
import ak.im.module.ReqSignUpResult;
import ak.im.module.ServerConfig;
import ak.im.module.SignUpRequest;
import ak.network.UserApi;
import ak.im.utils.ChatUtils;
import ak.im.utils.EventBusUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's settings and login data, kept in preferences: the chosen server, the account, the
 * login category and the password (its MD5 and its encrypted copy).
 */
public class AppConfigManager {
    /**
     * The synchronized init and getInstance guard it, and init replaces it outright.
     */
    private static AppConfigManager instance;
    private final SharedPreferences prefs;
    private final LoginConfig mLoginCfg = new LoginConfig();
    private String loginKey;
    private int loginCategory;
    private String mUserNameFromIntent;
    private String mPasswordFromIntent;
    private ReqSignUpResult reqSignUpResult;
    private ReqSignUpResult mReqsetPwdData;

    private AppConfigManager() {
        // MODE_PRIVATE limits the file to this app.
        prefs = AppContext.get().getSharedPreferences("ak_config", Context.MODE_PRIVATE);
        String server = prefs.getString("server", null);
        if (server != null) {
            // The server is stored as Gson JSON; with none saved, getServer stays null until
            // discovery sets one.
            mLoginCfg.setServer(new Gson().fromJson(server, ServerConfig.class));
        }
        loginKey = prefs.getString("login_key", null);
        loginCategory = prefs.getInt("login_category", 0);
    }

    /**
     * Reads the settings afresh; the application does this when the process starts.
     */
    public static synchronized void init() {
        // A new object drops everything held only in memory: an unsaved login key, sign-up or
        // reset state, caData and the last QR code.
        instance = new AppConfigManager();
    }

    public static synchronized AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    /** When the app locks itself (saved as "lock_mode"); 3 and above never on a call invite, 0 until set. */
    public int getLockMode() {
        return prefs.getInt("lock_mode", 0);
    }

    public String getUsername() {
        return prefs.getString("username", null);
    }

    public void setUsername(String username) {
        // Username, phone and flags are written straight to the preferences with apply, which
        // saves in the background.
        prefs.edit().putString("username", username).apply();
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        // Kept in memory only; saveLoginKeyAndCategory writes it together with the category.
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
        // Both values go in one apply, so the saved pair never mixes an old key with a new
        // category.
        prefs.edit().putString("login_key", loginKey).putInt("login_category", loginCategory).apply();
    }

    public String getPhone() {
        return prefs.getString("phone", null);
    }

    public void setPhone(String phone) {
        savePhone(phone);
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
        // Each setter commits on its own, and here they run back to back.
        setPassword(md5Password);
        setEncryptedPassword(encryptedPassword);
    }

    public void clearPwdInSharedPref() {
        // Both password copies are removed in a single edit.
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

    /**
     * Null until queryCerts succeeds. caSdk passes it as it stands, so installCert and revokeCert
     * rely on a queryCerts having run first.
     */
    private String caData;

    /** The certificate authority's name, as the server last gave it. */
    public String getCAData() {
        return caData;
    }

    /** The installed certificates, after asking the server for the certificate authority. */
    public Observable<com.sxca.mybsdk.vo.Result> queryCerts() {
        // fromCallable defers the work until subscription and runs it on the subscriber's
        // scheduler, so each subscription asks the server again.
        return Observable.fromCallable(() -> {
            if (ConnectionManager.getInstance().getConnection() == null) {
                throw new ak.im.module.IQException(ak.im.module.IQException.OFFLINE, "offline");
            }
            byte[] reply;
            try {
                reply = app.smack.ProtobufIQ.request("cadata", "http://akey.im/protocol/xmpp/iq/cadata",
                        com.asim.protobuf.Akeychat.CaDataRequest.getDefaultInstance(), org.jivesoftware.smack.packet.IQ.Type.get);
            } catch (Exception e) {
                // No connection maps to OFFLINE, no reply to TIMEOUT and any other send error to
                // SERVER_INTERNAL_ERR; a parse error after the reply propagates as it is.
                throw new ak.im.module.IQException(e instanceof org.jivesoftware.smack.SmackException.NoResponseException
                        ? ak.im.module.IQException.TIMEOUT : ak.im.module.IQException.SERVER_INTERNAL_ERR, e.toString());
            }
            // caData is set before the SDK is made, so caSdk here already sees the new name, and
            // the certificate query runs only after it arrives.
            caData = com.asim.protobuf.Akeychat.CaDataResponse.parseFrom(reply).getCaName();
            return caSdk().queryCerts();
        });
    }

    private com.sxca.mybsdk.MybSdk caSdk() {
        // Makes a new SDK object for every call.
        return new com.sxca.mybsdk.MybSdk(AppContext.get(), caData);
    }

    /** Installs the certificate the authority issued for the code. */
    public Observable<com.sxca.mybsdk.vo.Result> installCert(String code) {
        // Like revokeCert, it is deferred until subscription and built from the caData of that
        // moment.
        return Observable.fromCallable(() -> caSdk().installCert(code));
    }

    public Observable<com.sxca.mybsdk.vo.Result> revokeCert(String id, String pin) {
        return Observable.fromCallable(() -> caSdk().revokeCert(id, pin));
    }

    /** The app no longer locks when the Bluetooth key goes out of reach (the key was unbound). */
    public void closeABKeyLockSwitch() {
        prefs.edit().putBoolean("abkey_lock_switch", false).apply();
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
        // Gson writes a null server as the text null, which the constructor reads back as null.
        prefs.edit().putString("server", new Gson().toJson(mLoginCfg.getServer())).apply();
    }

    /**
     * The server as discovery told of it becomes the current one; the screens hear what changed of
     * its features (burn after reading, group size, channels and bots).
     */
    public static void setCurrentServerConfig(ServerConfig serverConfig) {
        // The old server is captured first so each feature can be compared; when there is no old
        // server, every event is sent.
        ServerConfig old = getInstance().getServer();
        getInstance().mLoginCfg.setServer(serverConfig);
        // saveServer persists the new config right away, before any event goes out.
        getInstance().saveServer();
        // The auto-add flag is copied to its own preference, which isAllowAutoAddFriend reads.
        getInstance().prefs.edit().putBoolean("allow_auto_add_friend", serverConfig.isAllowAutoAddFriend()).apply();
        if (old == null || old.isSupportBurn() != serverConfig.isSupportBurn()) {
            EventBusUtils.sendEvent(new FeatureSupportEvent(serverConfig.isSupportBurn()));
        }
        // For example, an old limit of 200 and a new one of 500 sends GroupMaxCountEvent(500),
        // while equal limits send nothing.
        if (old == null || old.getMaxMemberCount() != serverConfig.getMaxMemberCount()) {
            EventBusUtils.sendEvent(new GroupMaxCountEvent(serverConfig.getMaxMemberCount()));
        }
        // One LicenseChangedEvent covers a change to channels, bots or both.
        if (old == null || old.isSupportChannel() != serverConfig.isSupportChannel() || old.isSupportBot() != serverConfig.isSupportBot()) {
            EventBusUtils.sendEvent(new LicenseChangedEvent());
        }
    }

    public static boolean isSupportRegisterUser() {
        ServerConfig server = getInstance().getServer();
        return server != null && server.isSupportRegisterUser();
    }

    public String getOssCenterHost() {
        // Requires a current server, and there is no null check here.
        return getServer().getOssCenterHost();
    }

    public String getAccessToken() {
        return prefs.getString("access_token", null);
    }

    /**
     * Asks the discovery service at discoverUrl what the chosen server is (XMPP host and domain,
     * API host, features, its registry entry). With save, the answer becomes the current server; with
     * effective it counts as discovered. A server's QR code gives its token in the address (?token=).
     */
    public Observable<ServerConfig> startDiscover(String discoverUrl, boolean save, boolean effective) {
        ServerConfig current = getServer();
        // A token in discoverUrl's query wins; otherwise the current server's token is sent, or
        // null when there is no server. A URL ending in ?token=abc sends abc.
        String token = android.net.Uri.parse(discoverUrl).getQueryParameter("token");
        return ChatUtils.discoverServerFromRemote(discoverUrl, token != null ? token : current == null ? null : current.getToken())
                .map(text -> {
                    JsonObject json = new Gson().fromJson(text, JsonObject.class);
                    // Any return code other than 0 ends the stream with an AKStrException carrying
                    // the server's description.
                    if (json.get("returnCode").getAsInt() != 0) {
                        throw new AKStrException(json.get("description").getAsString());
                    }
                    // The same JSON object, envelope included, is mapped straight onto
                    // ServerConfig.
                    ServerConfig config = new Gson().fromJson(json, ServerConfig.class);
                    config.setDiscoverHost(discoverUrl);
                    config.setEffective(effective);
                    return config;
                })
                .map(config -> save ? ModuleMapper.instance.apply(config) : config);
    }

    /**
     * Whether the server offers the customer-service chat (told with the private info at login).
     */
    public boolean isSupportCustomService() {
        return PrivacyManager.getInstance().isSupportCustomService();
    }

    public boolean getPrivacyRecvAndReadSwitch() {
        // The privacy getters forward fixed switch names to PrivacyManager, and none of these
        // values are kept in these preferences.
        return PrivacyManager.getInstance().getPrivacySwitch("sendRecvReadReceipts");
    }

    public boolean getPrivacyDestroySwitch() {
        return PrivacyManager.getInstance().getPrivacySwitch("sendDestroyReceipts");
    }

    public boolean getPrivacyShowSwitch() {
        return PrivacyManager.getInstance().getPrivacySwitch("showReceiptsLabel");
    }

    public boolean getSearchAsimId() {
        return PrivacyManager.getInstance().getPrivacySwitch("akeyidsearch");
    }

    public boolean getSearchPhoneNum() {
        return PrivacyManager.getInstance().getPrivacySwitch("phonesearch");
    }

    /**
     * The server shows phone numbers to friends at all.
     */
    public boolean isShowNumberToFriendBySystem() {
        return PrivacyManager.getInstance().isShowNumberBySystem();
    }

    /**
     * The server lets each user choose whether friends see their number.
     */
    public boolean isAllowShowNumberToFriendByUser() {
        return PrivacyManager.getInstance().isAllowShowNumberByUser();
    }

    /**
     * The server finds users by phone number at all.
     */
    public boolean isSearchUserByPhoneSystem() {
        return PrivacyManager.getInstance().isSearchByPhoneSystem();
    }

    /**
     * The server lets each user choose whether they can be found by phone number.
     */
    public boolean isAllowSearchUserByPhoneDefined() {
        return PrivacyManager.getInstance().isAllowSearchByPhoneDefined();
    }

    public boolean isSupportBurnFeature() {
        ServerConfig server = getServer();
        return server != null && server.isSupportBurn();
    }

    public int getmMaxMemberCount() {
        ServerConfig server = getServer();
        // With no server known, the feature checks answer false and the member limit is 0.
        return server == null ? 0 : server.getMaxMemberCount();
    }

    public static boolean isSupportSmsService() {
        ServerConfig server = getInstance().getServer();
        return server != null && server.isSupportSmsService();
    }

    /**
     * The country calling code for phones typed in sign-up and reset, 86 until another is chosen.
     */
    public String getCountryCode() {
        return prefs.getString("country_code", "86");
    }

    public void setCountryCode(String countryCode) {
        prefs.edit().putString("country_code", countryCode).apply();
    }

    /**
     * The sign-up under way: the server's request, with the phone, password and nickname as they
     * are entered. Starting one ends a password reset under way.
     */
    public ReqSignUpResult getReqSignUpResult() {
        return reqSignUpResult;
    }

    public void setReqSignUpResult(ReqSignUpResult result) {
        reqSignUpResult = result;
        // Clearing the sign-up with null leaves a reset under way in place. Because the reset path
        // clears the sign-up in turn, at most one of the two requests is held at a time.
        if (result != null) {
            mReqsetPwdData = null;
        }
    }

    /**
     * The password reset under way (the server's request with the phone), or null.
     */
    public ReqSignUpResult getmReqsetPwdData() {
        return mReqsetPwdData;
    }

    private UserApi userApi() {
        // A Retrofit client is built on every call, so a server change applies to the next
        // request; Retrofit rejects an API host whose base URL does not end in a slash.
        return new Retrofit.Builder().baseUrl(getServer().getApiHost())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(UserApi.class);
    }

    /**
     * An HTTP status other than success becomes an AKHttpException with the server's text.
     */
    private static <T> Observable<T> httpErrors(Observable<T> call) {
        return call.onErrorResumeNext((Throwable e) -> {
            if (e instanceof HttpException) {
                HttpException http = (HttpException) e;
                // The error body is read once as text, and a missing or empty body falls back to
                // the HTTP status message. A 403 with no body, for example, gives
                // AKHttpException(403, message).
                String text = http.response() == null || http.response().errorBody() == null ? null
                        : http.response().errorBody().string();
                return Observable.error(new AKHttpException(http.code(), text == null || text.isEmpty() ? http.message() : text));
            }
            // Failures that are not HTTP errors, such as I/O errors, pass through unchanged.
            return Observable.error(e);
        });
    }

    /**
     * Asks the current server for a sign-up with the whole phone; the answer carries the request
     * id and the user name of the new account.
     */
    public Flowable<ReqSignUpResult> getRequestIdBeforeSign(String phone, int type) {
        // Needs a current server for its token and API host; LATEST keeps only the newest item if
        // the consumer falls behind.
        return httpErrors(userApi().requestSignUp(getServer().getToken(), phone, type))
                .toFlowable(BackpressureStrategy.LATEST);
    }

    public Observable<SignResult> verifySMSCodeForSignUp(String reqId, String code) {
        // Sign-up and reset verification call the same checkSMSCode endpoint, and only the
        // caller's flow differs.
        return httpErrors(userApi().checkSMSCode(reqId, code));
    }

    public Observable<SignResult> verifySMSCodeForResetPwd(String reqId, String code) {
        return httpErrors(userApi().checkSMSCode(reqId, code));
    }

    /**
     * Has the server send the request's code by SMS again.
     */
    public Observable<ApiResult> sendSMSCode(String reqId) {
        return httpErrors(userApi().sendSMSCode(reqId));
    }

    public Observable<SignResult> doRealSignUp(SignUpRequest request) {
        return httpErrors(userApi().signUp(request));
    }

    /**
     * Asks the current server to reset the password of the account with the whole phone; an
     * accepted request becomes the reset under way (and ends a sign-up under way).
     */
    public Flowable<ApiResult> getRequestAndSMSCodeForResetPwd(String phone, int type) {
        return httpErrors(userApi().requestResetPwd(getServer().getToken(), phone, type))
                .map(result -> {
                    // Only an accepted request is stored, with the phone set on it first; a
                    // refusal leaves both flows as they were.
                    if (result.getReturnCode() == 0) {
                        result.setPhone(phone);
                        mReqsetPwdData = result;
                        reqSignUpResult = null;
                    }
                    // The stored result is passed on typed as ApiResult.
                    return (ApiResult) result;
                })
                .toFlowable(BackpressureStrategy.LATEST);
    }

    public Observable<ApiResult> doResetPwd(String reqId, String password) {
        return httpErrors(userApi().resetPassword(reqId, password));
    }

    /**
     * Whether a friend may be added without a request when no role decides (server setting, as
     * discovery last told it).
     */
    public boolean isAllowAutoAddFriend() {
        // setCurrentServerConfig writes it, and it stays false until a server is discovered.
        return prefs.getBoolean("allow_auto_add_friend", false);
    }

    /**
     * The app chosen to open files of this MIME type ({"pkg": ..., "isAlways": ...}), or null.
     */
    public String getSelectOpenFileAppInfo(String type) {
        // Keys embed the MIME type, so application/pdf is kept under
        // open_file_app_application/pdf.
        return prefs.getString("open_file_app_" + type, null);
    }

    /**
     * Keeps the app chosen to open files of this MIME type (read by getSelectOpenFileAppInfo).
     */
    public void updateSimpleData(String type, String data) {
        prefs.edit().putString("open_file_app_" + type, data).apply();
    }

    /** The invite QR code read last and not yet acted on; null when none. */
    private com.asim.protobuf.Akeychat.QRCodeShareInfo lastQrCodeShareInfo;

    public com.asim.protobuf.Akeychat.QRCodeShareInfo getLastQrCodeShareInfo() {
        return lastQrCodeShareInfo;
    }

    public void setLastQrCodeShareInfo(com.asim.protobuf.Akeychat.QRCodeShareInfo info) {
        // Held in memory only, so it is lost when the process ends or init runs.
        lastQrCodeShareInfo = info;
    }
}
