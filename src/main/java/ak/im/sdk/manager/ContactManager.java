/*
 * Holds in memory the people the app knows. Contacts are rebuilt from the XMPP roster and keyed by
 * user name. Strangers live in memory and in a stranger table, and the phone's own contacts are
 * keyed by normalized number. At login loadContactsFromRoster reloads the roster,
 * loadProfilesAndRoles fetches the org tree, profiles and roles, and the pinned-session times are
 * applied last. Server calls are protobuf IQs with namespaces built from the constants here; most
 * block the caller and log failures, returning null or false. Lookups take a user name or a JID,
 * which nameOf cuts before the '@'.
 */
package ak.im.sdk.manager;

import ak.im.utils.ResourceUtils;
import ak.im.utils.ChatUtils;
import ak.im.R;
import ak.db.DataBaseHelper;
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
    /**
     * Base namespace of the pin IQ: queries append "#query" and changes append "#set".
     */
    static final String STICK_NS = "http://akey.im/protocol/xmpp/iq/sessionstick";
    static final String PUBLIC_SET_NS = "http://akey.im/protocol/xmpp/iq/userpublicset";
    static final String PROPERTY_NS = "http://akey.im/protocol/xmpp/iq/myproperty";
    private static final ContactManager instance = new ContactManager();
    /**
     * Contacts keyed by user name, the JID's local part. The map is rebuilt on each roster load
     * and read by every lookup that takes a name or JID.
     */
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
        // Nothing is sent until subscription. A server already discovered is used as it is;
        // otherwise discovery runs first and supplies the API host.
        Observable<ServerConfig> discovered = server.isEffective() ? Observable.just(server)
                : AppConfigManager.getInstance().startDiscover(server.getDiscoverHost(), true, true);
        // A fresh Retrofit client is built per call against the discovered API host, so a server
        // change between calls is picked up.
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
        // Needs a stored, authenticated connection, which is why ConnectionManager.login stores it
        // before calling here.
        if (connection == null || !connection.isAuthenticated()) {
            return false;
        }
        Roster roster = Roster.getInstanceFor(connection);
        try {
            // reloadAndWait blocks until the roster arrives. It comes before the clear, so a
            // reload that throws leaves the previous contacts in place.
            roster.reloadAndWait();
            contacters.clear();
            for (RosterEntry entry : roster.getEntries()) {
                if (!entry.canSeeHisPresence() && !entry.canSeeMyPresence()) {
                    continue; // a friend request not answered yet
                }
                // The key is the JID's local part, e.g. "bob" for "bob@host", matching nameOf so
                // lookups by name or JID reach the same entry. The roster name becomes the
                // nickname.
                User user = new User(entry.getJid().getLocalpartOrNull().toString());
                user.setJID(entry.getJid().toString());
                user.setNickName(entry.getName());
                contacters.put(user.getName(), user);
            }
            // Runs after the map is filled because it copies server profiles into these contact
            // objects. If it throws, the contacts stay rebuilt, the pins below are not applied,
            // and the call returns false.
            loadProfilesAndRoles();
            Akeychat.SessionStickQueryResponse sticks = Akeychat.SessionStickQueryResponse.parseFrom(ProtobufIQ.request(
                    "sessionstick", STICK_NS + "#query", Akeychat.SessionStickQueryRequest.getDefaultInstance(), IQ.Type.get));
            for (Akeychat.SessionStick stick : sticks.getSticksList()) {
                // Pins are matched to contacts by name or JID with the domain stripped; pins for
                // anyone else are left alone here.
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
        // Cuts at the first '@': "bob@host/res" gives "bob", a bare "bob" stays as it is, and null
        // stays null.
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
        // The logged-in user matches only by bare name, since getName is compared with name as
        // given. A JID falls through to the contacts, where the domain is stripped.
        return me != null && me.getName().equals(name) ? me : getUserIncontacters(name);
    }

    public boolean isUserMebyJID(String nameOrJid) {
        User me = getUserMe();
        // Both sides are compared as user names, so the user's JID or bare name gives true. With
        // no user logged in the answer is false.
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
        // The JID is rebuilt from the name and the configured XMPP domain. The cached contact
        // changes only in the success callback, so a refused pin leaves local state untouched.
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
        // The request is built at call time, so the arguments are fixed before the io thread sends
        // it.
        Akeychat.SessionStickRequest request = Akeychat.SessionStickRequest.newBuilder()
                .setStick(Akeychat.SessionStick.newBuilder().setWith(with).setChatType(chatType).setStickTime(stickTime))
                .build();
        // There is no observeOn, so onSuccess runs on the io thread. A non-zero return code or an
        // exception is only logged; the caller is never told.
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
        // For example, type 16 sends "true" or "false" from isShowPhoneNumber. Any type other than
        // 16, 17 or 19 returns null before anything is sent.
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
            // A null value, such as a missing akey id, is sent as an empty string.
            Akeychat.UserPublicSetResponse response = Akeychat.UserPublicSetResponse.parseFrom(ProtobufIQ.request("userpublicset",
                    PUBLIC_SET_NS, Akeychat.UserPublicSetRequest.newBuilder().setSetType(type).setValue(value == null ? "" : value).build(),
                    IQ.Type.set));
            // Null from here and null from the catch both mean not set; only a listener learns the
            // server's code and text.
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
        // The value sent is the switch's current local state, so the caller sets the switch in
        // PrivacyManager before calling.
        boolean on = PrivacyManager.getInstance().getPrivacySwitch(key);
        try {
            Akeychat.MyPropertySetResponse response = Akeychat.MyPropertySetResponse.parseFrom(ProtobufIQ.request("myproperty",
                    PROPERTY_NS, Akeychat.MyPropertySetRequest.newBuilder().setKey(key).setValue(String.valueOf(on)).build(),
                    IQ.Type.set));
            if (response.getResult().getReturnCode() == 0) {
                return "success";
            }
            // For example, a refusal described as "denied" comes back as {"description":"denied"},
            // built with fastjson.
            JSONObject refusal = new JSONObject();
            refusal.put("description", response.getResult().getDescription());
            return refusal.toJSONString();
        } catch (Exception e) {
            Logger.w(TAG, "property not set:" + e);
            return null;
        }
    }

    // ---- contacts: profiles, strangers, remarks, friend requests, phone contacts ----
    static final String USERINFO_NS = "http://akey.im/protocol/xmpp/iq/userinfo";
    /**
     * Strangers by user name, filled from the stranger table, from the server or by callers. A
     * roster reload does not clear them; entries stay until removed.
     */
    private final Map<String, User> strangers = new ConcurrentHashMap<>();
    /** Phone contacts read from the phone: number to the name the phone gives it. */
    private final Map<String, String> phoneContacts = new java.util.LinkedHashMap<>();
    /** Users a friend request went to in this run. */
    private final java.util.Set<String> addedUsers = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * Name or phone of the single pending auto-add; a second request before checkRequestAddFriend
     * replaces the first.
     */
    private String pendingAutoAddName;

    /**
     * The org tree, the profiles of the logged-in user and the contacts from the server, and the roles.
     */
    private void loadProfilesAndRoles() throws Exception {
        // The org tree is loaded first because userFrom resolves department ids through
        // OrganizationManager. A failed org query counts as an empty tree.
        OrganizationManager.getInstance().inflateOrganizationData(OrganizationManager.getInstance().queryOrganizationFromServer()
                .onErrorReturnItem(new ArrayList<>()).blockingFirst(), false);
        List<String> keys = new ArrayList<>(contacters.keySet());
        User me = getUserMe();
        // The logged-in user is queried with the contacts, so his own profile is refreshed in the
        // same request.
        if (me != null) keys.add(me.getName());
        for (User info : queryUsersFromServer(keys)) {
            // Server profiles are copied into the existing objects rather than replacing them, so
            // anything already holding these users sees the update. Names matching neither are
            // ignored.
            User target = me != null && me.getName().equals(info.getName()) ? me : contacters.get(info.getName());
            if (target != null) copyProfile(info, target);
            if (target != null) AKeyManager.loadUserAkeyRelatedInfo(target);
        }
        // Roles come last, and an exception here makes loadContactsFromRoster return false.
        syncRoles();
    }

    /**
     * The roles from the server into the role table and memory (RoleManager).
     */
    private void syncRoles() throws Exception {
        Akeychat.RoleSyncListResponse response = Akeychat.RoleSyncListResponse.parseFrom(ProtobufIQ.request("rolesync",
                USERINFO_NS.replace("userinfo", "rolesync"), Akeychat.RoleSyncRequest.getDefaultInstance(), IQ.Type.get));
        RoleManager roles = RoleManager.getInstance();
        // Local roles are loaded before the server's are saved and added. A role that
        // generateARole cannot build comes back null and is skipped.
        roles.initLocalRoles();
        for (Akeychat.RoleSyncResponse r : response.getRolesList()) {
            ak.im.module.Role role = roles.generateARole(r);
            if (role != null) {
                roles.saveOrUpdateRoleInDBWithoutWorker(role);
                roles.addRoleToRam(role);
            }
        }
    }

    /**
     * The users the server knows under these user names or phone numbers.
     */
    public List<User> queryUsersFromServer(List<String> keys) throws Exception {
        // One request covers all keys. The result follows the server's order and may be shorter
        // than keys when some are unknown; failures propagate to the caller.
        Akeychat.UserInfoQueryResponse response = Akeychat.UserInfoQueryResponse.parseFrom(ProtobufIQ.request("userinfo",
                USERINFO_NS + "#query", Akeychat.UserInfoQueryRequest.newBuilder().addAllKeys(keys).build(), IQ.Type.get));
        List<User> users = new ArrayList<>();
        for (Akeychat.UserInfo info : response.getUsersList()) {
            users.add(userFrom(info));
        }
        return users;
    }

    static User userFrom(Akeychat.UserInfo info) {
        User u = new User(info.getName());
        // The JID is rebuilt from the name and the configured domain rather than taken from the
        // server.
        u.setJID(info.getName() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        u.setNickName(info.getNickname());
        u.setAkeyId(info.getAkeyId());
        u.setPhone(info.getPhone());
        u.setUser_role_id(info.getRoleId());
        u.setGender(info.getSex().toString());
        u.setRemark(info.getRemark());
        u.setRegion(info.getRegion());
        u.setEmailAddress(info.getEmail());
        u.setWeChatNick(info.getWechatNick());
        u.setWhatsAppId(info.getWhatsappId());
        u.setHeadImg(info.getHeadImg());
        u.setHeadImgOrignal(info.getHeadImgOriginal());
        u.setHeadImgThumb(info.getHeadImgThumb());
        u.setShowPhoneNumber(info.getShowPhone());
        u.setmOrgName(info.getOrgName());
        u.setDetailOrgName(info.getOrgName());
        u.setRemarkNickName(info.getRemarkNickname());
        // The phone contact name appears only when the server's phone equals a normalized number
        // exactly, e.g. "+15550102". Until initPhoneContacts has run the map is empty and no name
        // is found.
        u.setContactName(getInstance().getPhoneContacts().get(info.getPhone()));
        u.setLabelArray(new ArrayList<>(info.getLabelsList()));
        u.setNewGroup(new ArrayList<>());
        // Department ids unknown to the loaded org tree are dropped.
        for (String id : info.getDepartmentIdsList()) {
            ak.im.module.OrganizationBean department = OrganizationManager.getInstance().getOrganizationById(id);
            if (department != null) u.getNewGroup().add(department);
        }
        return u;
    }

    /**
     * Copies profile fields only; name, JID and pin time stay with the target. The label and
     * department lists are shared, not copied, so both users then hold the same list objects.
     */
    private static void copyProfile(User from, User to) {
        to.setNickName(from.getNickName());
        to.setAkeyId(from.getAkeyId());
        to.setPhone(from.getPhone());
        to.setUser_role_id(from.getUser_role_id());
        to.setGender(from.getGender());
        to.setRemark(from.getRemark());
        to.setRegion(from.getRegion());
        to.setEmailAddress(from.getEmailAddress());
        to.setWeChatNick(from.getWeChatNick());
        to.setWhatsAppId(from.getWhatsAppId());
        to.setHeadImg(from.getHeadImg());
        to.setHeadImgOrignal(from.getHeadImgOrignal());
        to.setHeadImgThumb(from.getHeadImgThumb());
        to.setShowPhoneNumber(from.isShowPhoneNumber());
        to.setmOrgName(from.getmOrgName());
        to.setDetailOrgName(from.getDetailOrgName());
        to.setRemarkNickName(from.getRemarkNickName());
        to.setContactName(from.getContactName());
        to.setLabelArray(from.getLabelArray());
        to.setNewGroup(from.getNewGroup());
    }

    public boolean isMyFriend(String name) {
        return contactersContainsKey(name);
    }

    /**
     * A contact, the logged-in user, or (when alsoStranger) a known stranger.
     */
    public User getUserByName(String name, boolean alsoStranger) {
        User user = getUserInfoByName(name);
        // Strangers are tried only when no contact or own user matches, under the domain-stripped
        // name.
        return user == null && alsoStranger ? strangers.get(nameOf(name)) : user;
    }

    public User getUserInfoByJid(String jid) {
        return getUserByName(nameOf(jid), true);
    }

    /**
     * The stranger kept here (memory, then the stranger table); with createIfAbsent a bare one for
     * the name when none is kept, to be filled from the server.
     */
    public User getOneStrangerByName(String name, boolean createIfAbsent) {
        // Memory first, then the stranger table. A found or created user is cached in memory so
        // later calls return the same object, but a created one is not written to the table here.
        User user = strangers.get(name);
        if (user == null) {
            user = DataBaseHelper.getDataBaseHelper().queryForObject((c, i) -> {
                // The columns read here are the ones saveStrangerIntoDB writes; head_img holds the
                // original avatar path.
                User u = new User(c.getString(c.getColumnIndexOrThrow("name")));
                u.setJID(c.getString(c.getColumnIndexOrThrow("jid")));
                u.setNickName(c.getString(c.getColumnIndexOrThrow("nick_name")));
                u.setAkeyId(c.getString(c.getColumnIndexOrThrow("akey_id")));
                u.setPhone(c.getString(c.getColumnIndexOrThrow("phone")));
                u.setUser_role_id(c.getString(c.getColumnIndexOrThrow("user_role_id")));
                u.setGender(c.getString(c.getColumnIndexOrThrow("gender")));
                u.setRemark(c.getString(c.getColumnIndexOrThrow("remark")));
                u.setRegion(c.getString(c.getColumnIndexOrThrow("region")));
                u.setHeadImgOrignal(c.getString(c.getColumnIndexOrThrow("head_img")));
                return u;
            }, "select * from stranger where name=?", new String[]{name});
            if (user == null && createIfAbsent) {
                user = new User(name);
                user.setJID(name + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
            }
            if (user != null) strangers.put(name, user);
        }
        return user;
    }

    /**
     * The stranger as the server knows him now (by user name or phone), or null.
     */
    public User getOneStrangerFormServer(String key) {
        try {
            List<User> users = queryUsersFromServer(java.util.Collections.singletonList(key));
            if (users.isEmpty()) return null;
            User fresh = users.get(0);
            // An already cached stranger is updated in place and returned, so holders see the new
            // profile. A new one goes into memory only, not the table.
            User kept = strangers.get(fresh.getName());
            if (kept == null) {
                strangers.put(fresh.getName(), fresh);
                return fresh;
            }
            copyProfile(fresh, kept);
            return kept;
        } catch (Exception e) {
            Logger.w(TAG, "stranger query failed:" + e);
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
        // contactersContainsKey and isUserMebyJID strip any domain, so name may be a JID.
        // "C-S-M-P" is the value callers such as BroadcastManager compare against.
        if (cm.contactersContainsKey(name) || cm.isUserMebyJID(name) || ChatUtils.isAKeyAssistant(name)) {
            return "C-S-M-P";
        }
        // Otherwise the localized not-a-friend text is returned for the caller to show.
        return ResourceUtils.getStrByResId(R.string.not_friend_can_not_send);
    }

    /**
     * The contacts, by name.
     */
    public List<User> getContacters() {
        List<User> users = new ArrayList<>(contacters.values());
        // A fresh list sorted by user name in case-sensitive String order, so "Bob" comes before
        // "alice".
        users.sort((a, b) -> a.getName().compareTo(b.getName()));
        return users;
    }

    /**
     * The user the server knows by that key (user name or phone), or null.
     */
    public User queryUserFromServer(String key) {
        try {
            List<User> users = queryUsersFromServer(java.util.Collections.singletonList(key));
            // Only the first user the server returns is used, and unlike getOneStrangerFormServer
            // nothing is cached.
            return users.isEmpty() ? null : users.get(0);
        } catch (Exception e) {
            Logger.w(TAG, "user query failed:" + e);
            return null;
        }
    }

    public void addOneStrangerIntoRam(User user) {
        strangers.put(user.getName(), user);
    }

    public void saveStrangerIntoDB(User user) {
        // Column names must stay in step with the reader in getOneStrangerByName.
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("name", user.getName());
        values.put("jid", user.getJID());
        values.put("nick_name", user.getNickName());
        values.put("akey_id", user.getAkeyId());
        values.put("phone", user.getPhone());
        values.put("user_role_id", user.getUser_role_id());
        values.put("gender", user.getGender());
        values.put("remark", user.getRemark());
        values.put("region", user.getRegion());
        values.put("head_img", user.getHeadImgOrignal());
        DataBaseHelper.getDataBaseHelper().insert("stranger", values);
    }

    public void removeOneStrangerFromRam(String name) {
        strangers.remove(name);
    }

    public void deleteOneStrangerFromDB(String name) {
        DataBaseHelper.getDataBaseHelper().delete("stranger", "name=?", new String[]{name});
    }

    /**
     * Keeps the remark for the contact on the server, then here; the contact screens are told.
     */
    public void doUpdateRemarkNickname(android.content.Context context, String jid, String remark, String shown) {
        try {
            // remark goes to the server; shown, which may differ from it, is what the local user
            // displays afterwards.
            Akeychat.RemarkSetResponse response = Akeychat.RemarkSetResponse.parseFrom(ProtobufIQ.request("remark",
                    USERINFO_NS.replace("userinfo", "remark") + "#set",
                    Akeychat.RemarkSetRequest.newBuilder().setWith(jid).setRemark(remark).build(), IQ.Type.set));
            if (response.getResult().getReturnCode() != 0) {
                Logger.w(TAG, "remark refused:" + response.getResult().getDescription());
                return;
            }
            // The user is looked up among contacts, the own user and strangers. The message-list
            // broadcast goes out even when no user is found.
            User user = getUserInfoByJid(jid);
            if (user != null) {
                user.setRemarkNickName(shown);
                de.greenrobot.event.EventBus.getDefault().post(new ak.event.RefreshUiEvent(false, user));
            }
            AppContext.sendRefreshMsgBroadcast();
        } catch (Exception e) {
            Logger.w(TAG, "remark not kept:" + e);
        }
    }

    /**
     * Sends a friend request (a presence subscription, the tips as its status) to jid.
     */
    public void createSubscriber(String jid, String name, String tips) throws Exception {
        XMPPConnection connection = ConnectionManager.getInstance().getConnection();
        // Throws instead of returning a flag, so the caller decides how to report the missing
        // login.
        if (connection == null || !connection.isAuthenticated()) {
            throw new IllegalStateException("not logged in");
        }
        org.jivesoftware.smack.roster.packet.RosterPacket rosterSet = new org.jivesoftware.smack.roster.packet.RosterPacket();
        rosterSet.setType(IQ.Type.set);
        rosterSet.addRosterItem(new org.jivesoftware.smack.roster.packet.RosterPacket.Item(
                org.jxmpp.jid.impl.JidCreate.bareFrom(jid), name));
        // The roster add must be accepted before the subscription goes out. nextResultOrThrow
        // throws on an error reply or no reply, and then no request is sent and nothing is
        // recorded.
        connection.createStanzaCollectorAndSend(rosterSet).nextResultOrThrow();
        org.jivesoftware.smack.packet.Presence subscribe = new org.jivesoftware.smack.packet.Presence(
                org.jivesoftware.smack.packet.Presence.Type.subscribe);
        subscribe.setTo(org.jxmpp.jid.impl.JidCreate.bareFrom(jid));
        if (tips != null) subscribe.setStatus(tips);
        connection.sendStanza(subscribe);
        // Recorded by user name only after the presence has been handed to the connection.
        addedUsers.add(nameOf(jid));
    }

    public boolean isAddedUser(String name) {
        return addedUsers.contains(name);
    }

    /**
     * Remembers a friend to add without a request (the roles allow it); checkRequestAddFriend
     * sends it.
     */
    public void requestAutoAddFriend(String phone, String name, String keyType) {
        // For example, keyType "username" with name "bob" keeps "bob"; any other key type keeps
        // the phone.
        pendingAutoAddName = "username".equals(keyType) ? name : phone;
    }

    /**
     * Sends the remembered auto-add; once the server made both friends the contacts are read again
     * and ChatUtils.autoAddFriendSubscriber hears the name (or the error).
     */
    public void checkRequestAddFriend() {
        // Read and cleared first, so a second call sends nothing until a new request is
        // remembered.
        String name = pendingAutoAddName;
        pendingAutoAddName = null;
        if (name == null) return;
        io.reactivex.Observable.fromCallable(() -> {
            Akeychat.AutoAddFriendResponse response = Akeychat.AutoAddFriendResponse.parseFrom(ProtobufIQ.request(
                    "autoaddfriend", USERINFO_NS.replace("userinfo", "autoaddfriend"),
                    Akeychat.AutoAddFriendRequest.newBuilder().setName(name).build(), IQ.Type.set));
            if (response.getResult().getReturnCode() != 0) {
                // A refusal becomes an error carrying the server's description, which goes to the
                // subscriber's onError.
                throw new IllegalStateException(response.getResult().getDescription());
            }
            // The roster is read again so the new friend is among the contacts before the lookup.
            loadContactsFromRoster();
            // a link names the friend by phone
            User friend = getUserByPhone(name) != null ? getUserByPhone(name) : getUserIncontacters(name);
            if (friend != null) {
                new StrangerHandler(MessageListenerManager.getInstance()).becameFriend(friend);
            }
            // When no contact matches, the raw key stands in as the name, both for the stranger
            // row deleted and for the value delivered.
            String added = friend != null ? friend.getName() : name;
            deleteOneStrangerFromDB(added);
            return added;
        }).subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(added -> {
                    if (ak.im.utils.ChatUtils.autoAddFriendSubscriber != null) {
                        ak.im.utils.ChatUtils.autoAddFriendSubscriber.onNext(added);
                    }
                }, e -> {
                    Logger.w(TAG, "auto add failed:" + e);
                    if (ak.im.utils.ChatUtils.autoAddFriendSubscriber != null) {
                        ak.im.utils.ChatUtils.autoAddFriendSubscriber.onError(e);
                    }
                });
    }

    /**
     * Reads the phone's contacts (numbers and names) through Android's contacts provider.
     */
    public void initPhoneContacts() {
        // The monitor is held for the whole read, so getPhoneContacts waits instead of seeing a
        // half-filled map.
        synchronized (phoneContacts) {
            phoneContacts.clear();
            android.content.ContentResolver resolver = AppContext.get().getContentResolver();
            // Projection order fixes the column indexes: 0 is the number and 1 the name. The
            // provider needs READ_CONTACTS; without it the query throws SecurityException and the
            // map stays empty.
            try (android.database.Cursor c = resolver.query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
                            android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    String number = c.getString(0);
                    // Everything except digits and '+' is removed, e.g. "+1 (555) 010-2" becomes
                    // "+15550102". A later duplicate number overwrites the earlier name.
                    if (number != null) phoneContacts.put(number.replaceAll("[^0-9+]", ""), c.getString(1));
                }
            }
            for (User contact : contacters.values()) {
                // Every contact is updated, so one whose phone no longer matches gets a null
                // contact name.
                contact.setContactName(phoneContacts.get(contact.getPhone()));
            }
        }
    }

    /**
     * Phone numbers of the phone's contacts with the names the phone gives them.
     */
    public Map<String, String> getPhoneContacts() {
        synchronized (phoneContacts) {
            // Returns a copy, so callers may iterate it without the lock.
            return new java.util.LinkedHashMap<>(phoneContacts);
        }
    }
    /**
     * Keeps one field of the own profile on the server (wechat_nick, whatsapp_id, region, head_img
     * as "original|thumb"); false when refused or not sent.
     */
    public boolean setMyProfile(String field, String value) {
        try {
            Akeychat.UserProfileSetResponse response = Akeychat.UserProfileSetResponse.parseFrom(ProtobufIQ.request("userprofile",
                    USERINFO_NS.replace("userinfo", "userprofile") + "#set",
                    Akeychat.UserProfileSetRequest.newBuilder().setField(field).setValue(value).build(), IQ.Type.set));
            // Only the server is changed; no local user object is updated here.
            return response.getResult().getReturnCode() == 0;
        } catch (Exception e) {
            Logger.w(TAG, "profile not kept:" + e);
            return false;
        }
    }

    public static String getStrJid(org.jxmpp.jid.Jid jid) {
        return jid == null ? null : jid.toString();
    }

    /**
     * A contact or the user, else (alsoStranger) a stranger: the one the server knows now
     * (fromServer), else the one kept here or a bare one to be filled.
     */
    public User getUserInfoByName(String name, boolean alsoStranger, boolean fromServer) {
        User user = getUserInfoByName(name);
        if (user == null && alsoStranger) {
            // With fromServer the result is a fresh server lookup, which may be null. Otherwise it
            // is the kept stranger or a bare one, never null.
            user = fromServer ? getOneStrangerFormServer(name) : getOneStrangerByName(name, true);
        }
        return user;
    }

    /**
     * The users (by name) as the server knows them.
     */
    public Observable<List<User>> queryStrangerUser(List<String> names) {
        // Deferred until subscription, and failures from the query reach onError.
        return Observable.fromCallable(() -> queryUsersFromServer(names));
    }

    public void addOrUpdateStrangerInRamAndDB(User user) {
        // Memory first, then a row in the stranger table.
        addOneStrangerIntoRam(user);
        saveStrangerIntoDB(user);
    }

    public void addOneStrangerOrUpdateInDB(User user) {
        saveStrangerIntoDB(user);
    }

    /**
     * Sends a presence of this type (as unsubscribe) to jid.
     */
    public void sendSubscribe(org.jivesoftware.smack.packet.Presence.Type type, String jid) throws Exception {
        org.jivesoftware.smack.packet.Presence presence = new org.jivesoftware.smack.packet.Presence(type);
        presence.setTo(org.jxmpp.jid.impl.JidCreate.bareFrom(jid));
        // The connection is used directly, so the user must be logged in.
        ConnectionManager.getInstance().getConnection().sendStanza(presence);
    }

    /**
     * Takes jid off the roster on the server.
     */
    public void removeFriendFromRoster(String jid) throws Exception {
        org.jivesoftware.smack.roster.packet.RosterPacket remove = new org.jivesoftware.smack.roster.packet.RosterPacket();
        remove.setType(IQ.Type.set);
        org.jivesoftware.smack.roster.packet.RosterPacket.Item item = new org.jivesoftware.smack.roster.packet.RosterPacket.Item(
                org.jxmpp.jid.impl.JidCreate.bareFrom(jid), null);
        // An item of type remove asks the server to drop jid from the roster. The call waits for
        // the reply and throws on an error.
        item.setItemType(org.jivesoftware.smack.roster.packet.RosterPacket.ItemType.remove);
        remove.addRosterItem(item);
        ConnectionManager.getInstance().getConnection().createStanzaCollectorAndSend(remove).nextResultOrThrow();
    }

    /**
     * Forgets the contact here.
     */
    public void delUserLocal(String name) {
        // Takes a bare user name, not a JID, because the key is not stripped. The server's roster
        // is left unchanged.
        contacters.remove(name);
    }

    /** The contact with this phone number; null if none. */
    public User getUserByPhone(String phone) {
        // A linear scan with an exact match against each stored phone, so phone must not be null.
        // When two contacts share a number, which one is returned is not fixed, since the map
        // keeps no order.
        for (User user : contacters.values()) {
            if (phone.equals(user.getPhone())) return user;
        }
        return null;
    }
}
