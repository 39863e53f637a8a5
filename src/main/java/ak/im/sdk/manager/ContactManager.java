package ak.im.sdk.manager;

import ak.im.utils.ResourceUtils;
import ak.im.utils.ChatUtils;
import ak.im.R;
import ak.im.AppContext;
import ak.im.listener.ErrorInfoListener;
import ak.im.module.ServerConfig;
import ak.im.module.User;
import ak.im.utils.Logger;
import ak.network.UserApi;
import app.smack.ProtobufIQ;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The people: the accounts on the server and the contacts (the roster) by user name.
 */
public class ContactManager {
    private static final String TAG = "ContactManager";
    static final String STICK_NS = "http://akey.im/protocol/xmpp/iq/sessionstick";
    static final String PUBLIC_SET_NS = "http://akey.im/protocol/xmpp/iq/userpublicset";
    static final String PROPERTY_NS = "http://akey.im/protocol/xmpp/iq/myproperty";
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
     * Reads the contacts afresh from the server's roster, with their pinned conversations; false
     * when not logged in or the roster does not come.
     */
    public boolean loadContactsFromRoster() {
        XMPPConnection connection = ConnectionManager.getInstance().getConnection();
        if (connection == null || !connection.isAuthenticated()) {
            return false;
        }
        Roster roster = Roster.getInstanceFor(connection);
        try {
            roster.reloadAndWait();
            contacters.clear();
            for (RosterEntry entry : roster.getEntries()) {
                User user = new User(entry.getJid().getLocalpartOrNull().toString());
                user.setJID(entry.getJid().toString());
                user.setNickName(entry.getName());
                contacters.put(user.getName(), user);
            }
            Akeychat.SessionStickQueryResponse sticks = Akeychat.SessionStickQueryResponse.parseFrom(ProtobufIQ.request(
                    "sessionstick", STICK_NS + "#query", Akeychat.SessionStickQueryRequest.getDefaultInstance(), IQ.Type.get));
            for (Akeychat.SessionStick stick : sticks.getSticksList()) {
                User user = getUserIncontacters(stick.getWith());
                if (user != null) {
                    user.setStick(stick.getStickTime());
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "contacts not loaded:" + e);
            return false;
        }
        return true;
    }

    public User getUserMe() {
        return UserManager.getInstance().getUserMe();
    }

    private static String nameOf(String nameOrJid) {
        return nameOrJid == null ? null : nameOrJid.split("@")[0];
    }

    /**
     * nameOrJid is a user name or a JID.
     */
    public boolean contactersContainsKey(String nameOrJid) {
        return nameOrJid != null && contacters.containsKey(nameOf(nameOrJid));
    }

    public User getUserIncontacters(String nameOrJid) {
        return nameOrJid == null ? null : contacters.get(nameOf(nameOrJid));
    }

    /**
     * A contact or the logged-in user.
     */
    public User getUserInfoByName(String name) {
        User me = getUserMe();
        return me != null && me.getName().equals(name) ? me : getUserIncontacters(name);
    }

    public boolean isUserMebyJID(String nameOrJid) {
        User me = getUserMe();
        return me != null && nameOrJid != null && me.getName().equals(nameOf(nameOrJid));
    }

    /**
     * The own conversation ("private cloud") is kept with the logged-in user.
     */
    public User getPrivateCloud() {
        return getUserMe();
    }

    /**
     * Pins (stickTime > 0) or unpins (0) the conversation with the user on the server, then here.
     */
    public void stickFriendSessionAsync(String name, long stickTime) {
        stickSessionAsync(name + "@" + AppConfigManager.getInstance().getServer().getXmppDomain(), "single", stickTime,
                () -> {
                    User user = getUserIncontacters(name);
                    if (user != null) {
                        user.setStick(stickTime);
                    }
                });
    }

    /**
     * The pin request shared by the conversation kinds; onSuccess runs once the server kept it, and
     * the conversation list is asked to refresh.
     */
    static void stickSessionAsync(String with, String chatType, long stickTime, Runnable onSuccess) {
        Akeychat.SessionStickRequest request = Akeychat.SessionStickRequest.newBuilder()
                .setStick(Akeychat.SessionStick.newBuilder().setWith(with).setChatType(chatType).setStickTime(stickTime))
                .build();
        Observable.fromCallable(() -> Akeychat.SessionStickResponse.parseFrom(
                ProtobufIQ.request("sessionstick", STICK_NS + "#set", request, IQ.Type.set)))
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    if (response.getResult().getReturnCode() == 0) {
                        onSuccess.run();
                        AppContext.sendRefreshMsgBroadcast();
                    } else {
                        Logger.w(TAG, "stick refused:" + response.getResult().getDescription());
                    }
                }, e -> Logger.w(TAG, "stick failed:" + e));
    }

    public void setUserMe(User user) {
        UserManager.getInstance().setUserMe(user);
    }

    /**
     * Sends one public field of the logged-in user to the server: type 16 whether friends see the
     * phone number, 17 the account id, 19 the screenshot punishment. Null when refused (the
     * listener, if any, gets the server's code and text) or when no answer comes.
     */
    public Akeychat.UserPublicSetResponse updateUserPublicInfo(User user, int type, ErrorInfoListener listener) {
        String value;
        if (type == 16) {
            value = String.valueOf(user.isShowPhoneNumber());
        } else if (type == 17) {
            value = user.getAkeyId();
        } else if (type == 19) {
            value = String.valueOf(user.isScreenShotPunish());
        } else {
            Logger.w(TAG, "unknown public info type " + type);
            return null;
        }
        try {
            Akeychat.UserPublicSetResponse response = Akeychat.UserPublicSetResponse.parseFrom(ProtobufIQ.request("userpublicset",
                    PUBLIC_SET_NS, Akeychat.UserPublicSetRequest.newBuilder().setSetType(type).setValue(value == null ? "" : value).build(),
                    IQ.Type.set));
            if (response.getResult().getReturnCode() != 0) {
                if (listener != null) {
                    listener.setErrorInfo(response.getResult().getReturnCode(), response.getResult().getDescription());
                }
                return null;
            }
            return response;
        } catch (Exception e) {
            Logger.w(TAG, "public info not set:" + e);
            return null;
        }
    }

    /**
     * Sends the privacy switch named key as it is now to the server: "success", the server's
     * refusal as JSON with a "description", or null when no answer comes.
     */
    public String setMyPropertiesToServer(String key) {
        boolean on = PrivacyManager.getInstance().getPrivacySwitch(key);
        try {
            Akeychat.MyPropertySetResponse response = Akeychat.MyPropertySetResponse.parseFrom(ProtobufIQ.request("myproperty",
                    PROPERTY_NS, Akeychat.MyPropertySetRequest.newBuilder().setKey(key).setValue(String.valueOf(on)).build(),
                    IQ.Type.set));
            if (response.getResult().getReturnCode() == 0) {
                return "success";
            }
            JSONObject refusal = new JSONObject();
            refusal.put("description", response.getResult().getDescription());
            return refusal.toJSONString();
        } catch (Exception e) {
            Logger.w(TAG, "property not set:" + e);
            return null;
        }
    }

    public User getContacterByUserName(String name) {
        return getUserIncontacters(name);
    }

    /**
     * "C-S-M-P" when the user may send to "name": a contact, the user himself or the assistant;
     * else why not.
     */
    public static String checkSendSingleMessage(String name, String messageType, String destroy) {
        ContactManager cm = getInstance();
        if (cm.contactersContainsKey(name) || cm.isUserMebyJID(name) || ChatUtils.isAKeyAssistant(name)) {
            return "C-S-M-P";
        }
        return ResourceUtils.getStrByResId(R.string.not_friend_can_not_send);
    }

    /**
     * The contacts, by name.
     */
    public List<User> getContacters() {
        List<User> users = new ArrayList<>(contacters.values());
        users.sort((a, b) -> a.getName().compareTo(b.getName()));
        return users;
    }

    // TEMP-MERGE: the contacts branch brings these
    public User getOneStrangerFormServer(String key) {
        return null;
    }

    public User queryUserFromServer(String key) {
        return null;
    }

    public void addOneStrangerIntoRam(User user) {
    }
}
