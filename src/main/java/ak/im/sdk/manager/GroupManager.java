/*
 * Caches the user's groups in memory, keyed by simple name. syncGroupsListInfo replaces the whole
 * cache: it fetches the room list and the session pins through protobuf IQs, passes the old and
 * new lists to ListCombineFunction and ListMergeFunction, swaps the map contents and joins every
 * room. Most other methods send one protobuf request and turn the OpBaseResult into "success" or
 * the server's description through resultText. Calls that add the user to a group run
 * syncGroupsListInfo afterwards so the cache catches up. Local removal always goes through
 * handleExitGroupResult, which clears the map, the muc_room and muc_member rows and the room
 * membership in that order.
 */
package ak.im.sdk.manager;

import android.content.ContentValues;
import ak.im.utils.DateUtil;
import ak.im.AppContext;
import ak.db.DataBaseHelper;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.jid.impl.JidCreate;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.XMPPConnection;
import app.smack.ProtobufIQ;
import app.smack.GroupAliasIq;
import ak.im.utils.Logger;
import ak.im.module.User;
import ak.im.module.GroupUser;
import ak.im.utils.ResourceUtils;
import ak.im.R;
import ak.im.module.Group;
import ak.im.module.GroupSnapshot;
import app.smack.IQFromTo;
import app.smack.MucroomClearScreenIQ;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.provider.ProviderManager;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;

/**
 * The groups the user is in, by simple name (the local part of the group's JID).
 */
public class GroupManager {
    private static final GroupManager instance = new GroupManager();
    private static final String TAG = "GroupManager";
    /**
     * A concurrent map, so screens can read it while a sync on another thread removes and replaces
     * entries.
     */
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    /**
     * The list version from the last successful sync. It is written only through
     * updateGroupsListSyncInfo.
     */
    private volatile long listSyncVersion;

    public static GroupManager getInstance() {
        return instance;
    }

    public String getSimpleNameByGroupname(String groupName) {
        return groupName == null ? null : groupName.split("@")[0];
    }

    public Group getGroupBySimpleName(String simpleName) {
        // Guarded because ConcurrentHashMap.get throws on a null key.
        return simpleName == null ? null : groups.get(simpleName);
    }

    public boolean isGroupExist(String simpleName) {
        return getGroupBySimpleName(simpleName) != null;
    }

    public boolean groupExistsInGroupmanagerBySimplename(String simpleName) {
        // Gives the same answer as isGroupExist, and both expect the simple name, not the JID.
        return isGroupExist(simpleName);
    }

    /**
     * Whether the user may destroy the group's messages on every side: the group allows it, or the
     * user owns the group.
     */
    public boolean isAllowRemoteDestroy(String groupName, String username) {
        Group group = getGroupBySimpleName(getSimpleNameByGroupname(groupName));
        // A group not in the cache gives false, whatever the user's role.
        return group != null && (group.isAllowRemoteDestroy() || group.isOwner(username));
    }

    public void stickGroupSessionAsync(String groupName, long stickTime) {
        // The callback only updates the pin time of a cached group. A group not in the cache is
        // left unchanged in memory.
        ContactManager.stickSessionAsync(groupName, "group", stickTime, () -> {
            Group group = getGroupBySimpleName(getSimpleNameByGroupname(groupName));
            if (group != null) {
                group.setStick(stickTime);
            }
        });
    }

    /**
     * Clears the group's messages for every member (the clear-screen request); emits the server's
     * answer.
     */
    public Observable<Akeychat.MucroomClearScreenResponse> clearScreenWithRx(String simpleName) {
        return Observable.fromCallable(() -> {
            // The provider is registered on every subscription so the reply is parsed as a
            // MucroomClearScreenIQ. Registering the same element and namespace again replaces the
            // earlier provider.
            ProviderManager.addIQProvider("clearscreen", "http://akey.im/protocol/xmpp/iq/clearscreen", new MucroomClearScreenIQ.Provider());
            MucroomClearScreenIQ reply = ConnectionManager.getInstance().getConnection()
                    .createStanzaCollectorAndSend(new MucroomClearScreenIQ(new IQFromTo(), simpleName))
                    .nextResultOrThrow(SmackConfiguration.getDefaultReplyTimeout());
            return reply.getMResponse();
        });
    }

    /**
     * "C-S-M-P" when the user is in the group and may send a message of this type to it; else why
     * not: muted (ban_speak_mems), only the owner speaks, or only voice messages go.
     */
    public static String checkSendGroupMessage(String simpleName, String messageType) {
        Group group = getInstance().getGroupBySimpleName(simpleName);
        String me = AppConfigManager.getInstance().getUsername();
        // The order decides which reason is shown. For example, a muted owner in an audio-only
        // group gets the muted text, because the mute check comes before the owner and audio
        // checks.
        if (group == null) return ResourceUtils.getStrByResId(R.string.group_not_exist);
        if (group.isMemberBanSpeak(me)) return ResourceUtils.getStrByResId(R.string.you_are_muted_in_group);
        if (group.isOnlyOwnerVoice() && !group.isOwner(me)) return ResourceUtils.getStrByResId(R.string.only_owner_speaks_in_group);
        // Only the type "audio" passes an audio-only group. Any other value, null included, is
        // refused.
        if (group.isOnlyAudio() && !"audio".equals(messageType)) return ResourceUtils.getStrByResId(R.string.only_voice_in_group);
        return "C-S-M-P";
    }

    /**
     * A group the user need not be in, as the server gives it (name, owner, subject, notice, whether it
     * takes members directly): a SparseArray holding it under the hash of its simple name, or the
     * server's reason; null when the server did not answer.
     */
    public Object queryStrangeGroupFromServer(String name) {
        try {
            Akeychat.MucRoomListResponse r = Akeychat.MucRoomListResponse.parseFrom(ProtobufIQ.request("mucroomquery",
                    "http://akey.im/protocol/xmpp/iq/mucroomquery", Akeychat.MucRoomMemberRequest.newBuilder().setRoom(name).build(), IQ.Type.get));
            // A non-zero code returns a String rather than a SparseArray, so callers must check
            // the type of the result.
            if (r.getResult().getReturnCode() != 0) return r.getResult().getDescription();
            android.util.SparseArray<Group> found = new android.util.SparseArray<>();
            for (Akeychat.MucRoomInfo room : r.getRoomsList()) {
                Group group = new Group(room.getName());
                group.setOwner(room.getOwner());
                group.setNickName(room.getProperties().getSubject());
                group.setNews(room.getProperties().getNews());
                group.setPubilcGroup(room.getProperties().getIsPublic());
                group.setAllowJoinDirect(room.getProperties().getAutoRequestAgree());
                // Keys are hash codes, so two rooms whose simple names hash alike overwrite each
                // other. No rooms gives an empty SparseArray, not null.
                found.put(group.getSimpleName().hashCode(), group);
            }
            return found;
        } catch (Exception e) {
            Logger.w(TAG, "group " + name + " not queried:" + e);
            return null;
        }
    }

    /**
     * Reads the user's groups afresh from the server, with their pins, and joins each group's
     * room, so that its messages come; false when the list did not come.
     */
    public boolean syncGroupsListInfo(long listVersion) {
        try {
            Akeychat.MucRoomListResponse list = Akeychat.MucRoomListResponse.parseFrom(ProtobufIQ.request("mucroomlist",
                    "http://akey.im/protocol/xmpp/iq/mucroomlist", Akeychat.MucRoomListRequest.getDefaultInstance(), IQ.Type.get));
            // Keyed by simple name, so a name listed twice keeps the last room.
            Map<String, Group> fresh = new ConcurrentHashMap<>();
            for (Akeychat.MucRoomInfo room : list.getRoomsList()) {
                Group group = new Group(room.getName());
                // The member map must exist before addOneMemberIntoMap runs below.
                group.setMemberList(new ConcurrentHashMap<>());
                group.setOwner(room.getOwner());
                group.setmVersionCode(room.getVersion());
                for (Akeychat.MucMemberInfo member : room.getMembersList()) {
                    // Known contacts reuse their cached User. An unknown member gets a new User
                    // whose JID is the username, "@" and the current server's XMPP domain, so a
                    // server must already be set in AppConfigManager.
                    User user = ContactManager.getInstance().getUserInfoByName(member.getUsername());
                    if (user == null) {
                        user = new User(member.getUsername());
                        user.setJID(member.getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
                        user.setNickName(member.getNickname());
                    }
                    GroupUser groupUser = new GroupUser(user);
                    // Protobuf gives an empty string for an alias that is not set. Turning it into
                    // null keeps an empty alias from showing as a nickname.
                    groupUser.setmNickname(member.getAlias().isEmpty() ? null : member.getAlias());
                    group.addOneMemberIntoMap(groupUser);
                }
                Akeychat.MucRoomSetPropertiesRequest p = room.getProperties();
                group.setPushStatus(room.getPush());
                group.setNickName(p.getSubject());
                group.setNews(p.getNews());
                group.setAkeyId(p.getAkeyid());
                group.setScreenShotPunish(p.getScreenshotPunish());
                group.setOnlyOwnerVoice(p.getOnlyOwnerVoice());
                group.setOnlyAudio(p.getOnlyAudio());
                group.setBanSpeakMembers(new java.util.ArrayList<>(p.getBanSpeakMembersList()));
                group.setAllowSearchByAkeyId(p.getAkeyidsearch());
                group.setPubilcGroup(p.getIsPublic());
                // The flag is inverted: when members may send top messages, the black board is not
                // forbidden. Note that updateGroupInfoToServerWithRx writes "black_board" without
                // inverting.
                group.setForbiddenBlackBoard(!p.getMemberSendTopMessage());
                group.setAllowJoinDirect(p.getAutoRequestAgree());
                group.setForbiddenCheckMemInfo(p.getBanViewMemberInfo());
                group.setProhibitedGroupInfo(p.getGroupInfoProhibited());
                group.setProhibitedNickname(p.getForbidModGroupNickname());
                group.setAllowMembersVote(p.getAllowMembersVote());
                group.setMemberHide(p.getMemberHide());
                group.setAllowRemoteDestroy(p.getRemoteDestroyAllowed());
                group.setForbiddenBurn(p.getForbiddenBurn());
                group.setOpenOfSign(p.getSignInSwitch());
                group.setPublicOfSign(p.getSignInPublic());
                group.setAutoOfSign(p.getSignInAuto());
                group.setPasswordOfSign(p.getSignInMessage());
                // Managers are looked up among the members filled in above, so this loop must run
                // after that one. A manager name that is not a member is skipped.
                for (String manager : p.getMucroomManagersList()) {
                    GroupUser user = group.getMemberByName(manager);
                    if (user != null) {
                        group.getmGroupManagerMap().put(manager, user);
                    }
                }
                fresh.put(group.getSimpleName(), group);
            }
            // A second request fetches the session pins. Only entries whose chat type is "group"
            // and whose simple name matches a fetched room set its stick time.
            Akeychat.SessionStickQueryResponse sticks = Akeychat.SessionStickQueryResponse.parseFrom(ProtobufIQ.request(
                    "sessionstick", ContactManager.STICK_NS + "#query",
                    Akeychat.SessionStickQueryRequest.getDefaultInstance(), IQ.Type.get));
            for (Akeychat.SessionStick stick : sticks.getSticksList()) {
                Group group = fresh.get(getSimpleNameByGroupname(stick.getWith()));
                if (group != null && "group".equals(stick.getChatType())) {
                    group.setStick(stick.getStickTime());
                }
            }
            // The merge functions receive copies of the cached list and the fresh list, in that
            // order. Changes they make to the fresh Group objects are in place before those
            // objects go into the map.
            List<Group> freshList = new java.util.ArrayList<>(fresh.values());
            List<Group> here = new java.util.ArrayList<>(groups.values());
            ListCombineFunction.INSTANCE.apply(here, freshList);
            ListMergeFunction.INSTANCE.apply(here, freshList);
            // retainAll drops groups the server no longer lists, and putAll then replaces the
            // rest. Unlike clear, this never leaves the map empty midway, although readers may
            // briefly see old and new groups mixed.
            groups.keySet().retainAll(fresh.keySet());
            groups.putAll(fresh);
            updateGroupsListSyncInfo(list.getListVersion());
            // If joining throws, the map and version are already updated, but no events are sent
            // and false is returned.
            joinGroups();
            ak.im.utils.EventBusUtils.sendEvent(new ak.event.GroupListChangedEvent());
            ak.im.utils.EventBusUtils.sendEvent(new ak.event.GroupsSyncedEvent());
            return true;
        } catch (Exception e) {
            Logger.w(TAG, "groups not synced:" + e);
            return false;
        }
    }

    private void joinGroups() throws Exception {
        XMPPConnection connection = ConnectionManager.getInstance().getConnection();
        MultiUserChatManager mucs = MultiUserChatManager.getInstanceFor(connection);
        for (Group group : groups.values()) {
            MultiUserChat muc = mucs.getMultiUserChat(JidCreate.entityBareFrom(group.getName()));
            // Only rooms not yet joined are entered, so repeated syncs do not rejoin. An exception
            // on one room stops the loop for the rooms after it.
            if (!muc.isJoined()) {
                // the room's history since the newest of its messages here
                long newest = MessageManager.getInstance().getNewestMessageTime(group.getName());
                // The room nickname is the user's own username.
                MucEnterConfiguration.Builder enter = muc.getEnterConfigurationBuilder(Resourcepart.from(AppConfigManager.getInstance().getUsername()));
                if (newest > 0) {
                    // History starts one second after the newest stored message, e.g. newest
                    // 1,000,000 ms asks from 1,001,000 ms, so that message is not requested again.
                    // With no stored message, no limit is set and the server's default history
                    // applies.
                    enter.requestHistorySince(new Date(newest + 1000));
                }
                muc.join(enter.build());
            }
        }
    }

    /**
     * The version of the user's group list that is here.
     */
    public void updateGroupsListSyncInfo(long listVersion) {
        listSyncVersion = listVersion;
    }

    /**
     * A tip in the group: the operator handed the group to its new owner.
     */
    public void generateTransferGroupOnwerTipsMessage(String operator, Group group) {
        // The group's owner must already be the new owner when this runs, since its name is read
        // from group.getOwner(). If that member is not found in the group, the raw name is shown
        // instead.
        User owner = group.getUserByName(group.getOwner());
        String content = AppContext.get().getString(R.string.x_transfer_group_to_y, operator,
                owner == null ? group.getOwner() : owner.getDisplayName());
        // The tip is stored as a received message from the operator's JID in the group's
        // conversation, timestamped with DateUtil.getRightTime().
        MessageManager.getInstance().generateOneTipsMessage(ResourceUtils.getJidByName(operator), group.getName(), "group",
                "recv_message", DateUtil.getRightTime(), content, false);
    }

    /**
     * Keeps the group's name, owner, version and notice here (fields: what changed).
     */
    public void updateGroupBasicInfoToDB(Group group, org.json.JSONArray fields) {
        ContentValues values = new ContentValues();
        values.put("name", group.getName());
        values.put("nick_name", group.getNickName());
        values.put("owner", group.getOwner());
        values.put("version_code", group.getmVersionCode());
        values.put("news", group.getNews());
        values.put("akey_id", group.getAkeyId());
        DataBaseHelper.getDataBaseHelper().insert("muc_room", values);
        // fields is only logged. The same columns are written whatever it holds.
        Logger.i(TAG, "group " + group.getSimpleName() + " kept, changed:" + fields);
    }

    /**
     * Keeps the group here and in the database.
     */
    public void addGroupIntoRamAndDB(Group group) {
        // The map is updated first, so the group can be looked up even while the database write
        // runs.
        groups.put(group.getSimpleName(), group);
        updateGroupBasicInfoToDB(group, new org.json.JSONArray());
    }

    /**
     * Keeps the group's members, with their aliases, in the database.
     */
    public void updateGroupMembersInfoInDB(Group group) {
        DataBaseHelper db = DataBaseHelper.getDataBaseHelper();
        // All member rows of the room are deleted and then written again, so members who left
        // disappear. A null alias is stored as such.
        db.delete("muc_member", "room=?", new String[]{group.getName()});
        for (GroupUser member : group.getMemberMap().values()) {
            ContentValues values = new ContentValues();
            values.put("room", group.getName());
            values.put("name", member.getUser().getName());
            values.put("alias", member.getmNickname());
            db.insert("muc_member", values);
        }
    }

    public boolean isMemberInGroupByName(String member, String groupName) {
        Group group = getGroupBySimpleName(getSimpleNameByGroupname(groupName));
        return group != null && group.getMemberByName(member) != null;
    }

    /**
     * Whether the group hides its members from the user: it hides them, and the user neither owns
     * nor manages it.
     */
    public boolean isLimitedByMemberHideProperty(String simpleName) {
        Group group = getGroupBySimpleName(simpleName);
        // A group not in the cache gives false, so nothing is hidden for it.
        return group != null && group.isMemberHide() && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
    }

    private static Akeychat.MucRoomMemberResponse memberRequest(String element, Akeychat.MucRoomMemberRequest request) throws Exception {
        // The namespace is the shared protocol prefix followed by the element name, and every
        // request here is a set IQ. Failures propagate to the caller.
        return Akeychat.MucRoomMemberResponse.parseFrom(ProtobufIQ.request(element,
                "http://akey.im/protocol/xmpp/iq/" + element, request, IQ.Type.set));
    }

    /**
     * Sets the user's alias in the group on the server; null when the server did not answer.
     */
    public GroupAliasIq setGroupAlias(String simpleName, String alias) {
        try {
            // The lookup result is used inside the try, so a group that is not cached also ends in
            // the catch and gives null.
            return new GroupAliasIq(memberRequest("mucroomalias", Akeychat.MucRoomMemberRequest.newBuilder()
                    .setRoom(getGroupBySimpleName(simpleName).getName()).setAlias(alias).build()));
        } catch (Exception e) {
            Logger.w(TAG, "alias not set:" + e);
            return null;
        }
    }

    /**
     * Changes the group's properties on the server (field names as the group info screen gives
     * them, else a MucRoomSetPropertiesRequest field by its name, e.g. "sign_in_switch"; values as
     * text); emits "success" or the server's reason. The members, the user too, learn the change
     * from the server.
     */
    public Observable<String> updateGroupInfoToServerWithRx(Group group, String[] fields, String[] values) {
        return Observable.fromCallable(() -> {
            Akeychat.MucRoomSetPropertiesRequest.Builder r = Akeychat.MucRoomSetPropertiesRequest.newBuilder().setRoom(group.getName());
            // values pairs with fields by index, so it must be at least as long.
            // Boolean.parseBoolean is true only for "true" in any case, and false for anything
            // else, null included.
            for (int i = 0; i < fields.length; i++) {
                String v = values[i];
                boolean on = Boolean.parseBoolean(v);
                switch (fields[i]) {
                    case "subject": r.setSubject(v); break;
                    case "news": r.setNews(v); break;
                    case "akeyid": r.setAkeyid(v); break;
                    case "screenshot_punish": r.setScreenshotPunish(on); break;
                    case "only_owner_voice": r.setOnlyOwnerVoice(on); break;
                    case "black_board": r.setMemberSendTopMessage(on); break;
                    case "only_audio": r.setOnlyAudio(on); break;
                    case "akeyidsearchswitch": r.setAkeyidsearch(on); break;
                    case "public_group": r.setIsPublic(on); break;
                    case "join_direct": r.setAutoRequestAgree(on); break;
                    case "forbidden_check_mem_info": r.setBanViewMemberInfo(on); break;
                    case "group_info_prohibited": r.setGroupInfoProhibited(on); break;
                    case "group_nickname_prohibited": r.setForbidModGroupNickname(on); break;
                    case "group_info_allow_members_vote": r.setAllowMembersVote(on); break;
                    case "memberHide": r.setMemberHide(on); break;
                    case "remoteDestroyAllowed": r.setRemoteDestroyAllowed(on); break;
                    case "forbidden_burn": r.setForbiddenBurn(on); break;
                    case "ban_speak_mems": {
                        // values: the member's name and whether he is muted ("true") or may speak again
                        List<String> banned = new java.util.ArrayList<>(group.getBanSpeakMembers());
                        // These two fields read values[0] and values[1] whatever their index, so
                        // they must be sent alone, e.g. fields {"ban_speak_mems"} with values
                        // {"bob", "true"}.
                        banned.remove(values[0]);
                        if (Boolean.parseBoolean(values[1])) banned.add(values[0]);
                        // The member is removed and then added back only when the flag is true, so
                        // no duplicates arise. For example, [a, b] with {"a", "false"} gives [b].
                        // An empty repeated field cannot be told apart from one that is not set,
                        // so the explicit empty flag asks for the list to be cleared.
                        if (banned.isEmpty()) r.setEmptyBanSpeakMembers(true); else r.addAllBanSpeakMembers(banned);
                        break;
                    }
                    case "group_manager": {
                        // values: the member's name and whether he becomes ("true") a manager or stops
                        List<String> managers = group.getMucManagerInfoList();
                        managers.remove(values[0]);
                        if (Boolean.parseBoolean(values[1])) managers.add(values[0]);
                        // The same remove-then-add rule as for muted members, with the explicit
                        // empty flag when no manager is left.
                        if (managers.isEmpty()) r.setEmptyMucroomManagers(true); else r.addAllMucroomManagers(managers);
                        break;
                    }
                    default:
                        // Other names are looked up on the protobuf descriptor. Boolean fields
                        // take the parsed flag and all others the text unchanged, e.g.
                        // "sign_in_switch" with "true" sets it to true.
                        com.google.protobuf.Descriptors.FieldDescriptor field = r.getDescriptorForType().findFieldByName(fields[i]);
                        r.setField(field, field.getJavaType() == com.google.protobuf.Descriptors.FieldDescriptor.JavaType.BOOLEAN ? (Object) on : v);
                }
            }
            // All changes go in one request, so the server accepts or refuses them together.
            Akeychat.OpBaseResult result = Akeychat.MucRoomSetPropertiesResponse.parseFrom(ProtobufIQ.request("mucroomsetproperties",
                    "http://akey.im/protocol/xmpp/iq/mucroomsetproperties", r.build(), IQ.Type.set)).getResult();
            return resultText(result);
        });
    }

    /** updateGroupInfoToServerWithRx, waited for: "success" or the server's reason. */
    public String updateGroupInfoToServer(Group group, String[] fields, String[] values) {
        // blockingFirst runs the request on the calling thread and rethrows its errors, so this
        // must not be called from the main thread.
        return updateGroupInfoToServerWithRx(group, fields, values).blockingFirst();
    }

    /** A server's answer as the callers take it: "success", else its description. */
    private static String resultText(Akeychat.OpBaseResult result) {
        // A return code of 0 means success. Any other code gives the server's description text.
        return result.getReturnCode() == 0 ? "success" : result.getDescription();
    }

    /** The group (by name) and its members go from the database. */
    void deleteGroupFromDB(String groupName) {
        // Both tables are keyed by the full room name, not the simple name.
        DataBaseHelper.getDataBaseHelper().delete("muc_room", "name=?", new String[]{groupName});
        DataBaseHelper.getDataBaseHelper().delete("muc_member", "room=?", new String[]{groupName});
    }

    /**
     * Hands the group to another member (name) on the server; "success" or why not.
     */
    public String transferGroupOwner(Group group, String newOwner) throws Exception {
        Akeychat.OpBaseResult result = memberRequest("mucroomtransfer", Akeychat.MucRoomMemberRequest.newBuilder()
                .setRoom(group.getName()).setNewOwner(newOwner).build()).getResult();
        return resultText(result);
    }

    /**
     * Leaves the group on the server; "success" or why not.
     */
    public String quitFromExistGroup(String groupName) throws Exception {
        Akeychat.OpBaseResult result = memberRequest("mucroomquit", Akeychat.MucRoomMemberRequest.newBuilder()
                .setRoom(groupName).build()).getResult();
        return resultText(result);
    }

    /**
     * Removes the members (their JIDs) from the group on the server; "success", or "kick_failed"
     * when the server refuses. The members learn it from the group's presence.
     */
    public String kickMemberFromExistGroup(String groupName, org.json.JSONArray jids) throws Exception {
        Akeychat.MucRoomMemberRequest.Builder r = Akeychat.MucRoomMemberRequest.newBuilder().setRoom(groupName);
        for (int i = 0; i < jids.length(); i++) r.addMembers(jids.getString(i));
        // Each JSON entry is added as a member string, and all go in one request.
        Akeychat.OpBaseResult result = memberRequest("mucroomkick", r.build()).getResult();
        if (result.getReturnCode() != 0) Logger.w(TAG, "kick refused:" + result.getDescription());
        // The server's reason is only logged. Callers get the fixed "kick_failed" text instead.
        return result.getReturnCode() == 0 ? "success" : "kick_failed";
    }

    /**
     * After leaving (result "success"): the group, its room and its conversation go, and screens
     * on it close; else the user is told why not.
     */
    public void handleExitGroupResult(Group group, String result) {
        if (!"success".equals(result)) {
            // A null result means no answer came and is shown as the server-unavailable text. Any
            // other failure shows the server's own text.
            ak.im.utils.ChatUtils.showToast(result == null ? AppContext.get().getString(R.string.message_server_unavailable) : result);
            return;
        }
        // Cleanup runs in order: map, database, then room. Failing to leave the room is only
        // logged, and the events and broadcast below are still sent.
        groups.remove(group.getSimpleName());
        deleteGroupFromDB(group.getName());
        try {
            MultiUserChatManager.getInstanceFor(ConnectionManager.getInstance().getConnection())
                    .getMultiUserChat(JidCreate.entityBareFrom(group.getName())).leave();
        } catch (Exception e) {
            Logger.w(TAG, "room not left:" + e);
        }
        ak.im.utils.EventBusUtils.sendEvent(new ak.event.GroupExitEvent(group.getSimpleName(), 1));
        ak.im.utils.EventBusUtils.sendEvent(new ak.event.GroupListChangedEvent());
        AppContext.sendRefreshGroupInfoBrocast(group.getName());
    }

    /**
     * The owner dissolves the group on the server; then it goes here as when leaving it.
     */
    public void destroyOneGroup(String groupName) {
        Group group = getGroupBySimpleName(getSimpleNameByGroupname(groupName));
        String result;
        try {
            // Uses the same member request as the other room operations. The full result, success
            // or reason, is passed on to handleExitGroupResult.
            Akeychat.OpBaseResult r = memberRequest("mucroomdestroy", Akeychat.MucRoomMemberRequest.newBuilder().setRoom(groupName).build()).getResult();
            result = resultText(r);
        } catch (Exception e) {
            Logger.w(TAG, "group not dissolved:" + e);
            // A failed request becomes null, which handleExitGroupResult shows as the
            // server-unavailable text.
            result = null;
        }
        handleExitGroupResult(group, result);
    }

    /**
     * A new group on the server with the group's members, owned by the user (purpose "create");
     * emits the new group's name once it is here and its room joined.
     */
    public Observable<String> copyOneGroupWithRx(String groupName, String purpose) {
        return Observable.fromCallable(() -> {
            Akeychat.MucRoomMemberResponse response = memberRequest("mucroomcopy", Akeychat.MucRoomMemberRequest.newBuilder()
                    .setRoom(groupName).build());
            if (response.getResult().getReturnCode() != 0) {
                // A refusal becomes onError carrying the server's description.
                throw new IllegalStateException(response.getResult().getDescription());
            }
            // The resync runs before the emit, so after a successful sync the new group is cached
            // and its room joined by the time subscribers get its name.
            syncGroupsListInfo(response.getListVersion());
            return response.getRoom();
        });
    }

    /**
     * Holds one pending group at a time, so a second request replaces the first. volatile because
     * the set and the check may run on different threads.
     */
    private volatile String pendingAutoJoin;

    /**
     * Remembers a group (simple name) to join without an invitation (a link into it);
     * checkRequestJoinMUC sends it.
     */
    public void requestAutoJoinMUC(String simpleName) {
        pendingAutoJoin = simpleName;
    }

    /**
     * Sends the remembered auto-join of the group (simple name); once the server took the user in,
     * the groups are read again and ChatUtils.pendingStringEvents hears its name (or the refusal).
     */
    public void checkRequestJoinMUC(String simpleName) {
        // Only the remembered name proceeds. Clearing it before the request means a second call
        // for the same name sends nothing.
        if (!simpleName.equals(pendingAutoJoin)) return;
        pendingAutoJoin = null;
        // The request and the resync run on the io scheduler. The result is delivered on the main
        // thread.
        Observable.fromCallable(() -> {
            Akeychat.MucRoomMemberResponse response = memberRequest("mucroomautojoin",
                    Akeychat.MucRoomMemberRequest.newBuilder().setRoom(simpleName).build());
            if (response.getResult().getReturnCode() != 0) {
                throw new IllegalStateException(response.getResult().getDescription());
            }
            syncGroupsListInfo(response.getListVersion());
            return simpleName;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(joined -> {
                    // When pendingStringEvents is null, the result and any error are dropped.
                    if (ak.im.utils.ChatUtils.pendingStringEvents != null) ak.im.utils.ChatUtils.pendingStringEvents.onNext(joined);
                }, e -> {
                    if (ak.im.utils.ChatUtils.pendingStringEvents != null) ak.im.utils.ChatUtils.pendingStringEvents.onError(e);
                });
    }

    /**
     * The notices the server sent the user (invitations into groups).
     */
    public List<Akeychat.MucNotice> queryNotices() throws Exception {
        // The request body is an empty MucNoticeAnswerRequest, and the reply's notice list is
        // returned as it is.
        return Akeychat.MucNoticeListResponse.parseFrom(ProtobufIQ.request("mucnotices", "http://akey.im/protocol/xmpp/iq/mucnotices",
                Akeychat.MucNoticeAnswerRequest.getDefaultInstance(), IQ.Type.get)).getNoticesList();
    }

    /**
     * Accepts (the group comes here) or rejects a notice on the server; "success" or why not.
     */
    public String answerNotice(String id, boolean accept) throws Exception {
        Akeychat.MucRoomMemberResponse response = Akeychat.MucRoomMemberResponse.parseFrom(ProtobufIQ.request("mucnoticeanswer",
                "http://akey.im/protocol/xmpp/iq/mucnoticeanswer",
                Akeychat.MucNoticeAnswerRequest.newBuilder().setId(id).setAccept(accept).build(), IQ.Type.set));
        // A refusal returns the server's text without touching the cache.
        if (response.getResult().getReturnCode() != 0) {
            return response.getResult().getDescription();
        }
        if (accept) {
            // Only an accepted notice triggers a resync and a refresh broadcast for the room the
            // server returned.
            syncGroupsListInfo(response.getListVersion());
            AppContext.sendRefreshGroupInfoBrocast(response.getRoom());
        }
        return "success";
    }

    /**
     * The public groups on the server: how many (timestamp) and each with its name, subject and owner.
     */
    public GroupSnapshot queryPublicGroups() throws Exception {
        Akeychat.PublicGroupsResponse response = Akeychat.PublicGroupsResponse.parseFrom(ProtobufIQ.request("mucroompublic",
                "http://akey.im/protocol/xmpp/iq/mucroompublic", Akeychat.MucNoticeAnswerRequest.getDefaultInstance(), IQ.Type.get));
        GroupSnapshot snapshot = new GroupSnapshot();
        // The snapshot's timestamp field holds the server's total count.
        snapshot.timestamp = response.getTotal();
        snapshot.groups = new java.util.ArrayList<>();
        for (Akeychat.MucRoomInfo room : response.getRoomsList()) {
            // Only name, owner and subject are filled in. Members and other properties stay unset.
            Group group = new Group(room.getName());
            group.setOwner(room.getOwner());
            group.setNickName(room.getProperties().getSubject());
            snapshot.groups.add(group);
        }
        return snapshot;
    }

    /**
     * The group review (by id) as the server has it, with what its reviewers gave; an empty one
     * when the server did not answer.
     */
    public Akeychat.MucReviewInfo getMucReviewResultByVoteId(long id) {
        try {
            return Akeychat.MucReviewInfo.parseFrom(ProtobufIQ.request("mucreview", "http://akey.im/protocol/xmpp/iq/mucreview",
                    Akeychat.MucReviewQueryRequest.newBuilder().setId(id).build(), IQ.Type.get));
        } catch (Exception e) {
            Logger.w(TAG, "review " + id + " not read:" + e);
            // On failure callers get a default instance, whose fields all hold protobuf defaults.
            return Akeychat.MucReviewInfo.getDefaultInstance();
        }
    }

    /**
     * Launches a review in the group (its name) on the server, with its items and uploaded files;
     * a refusal fails with the server's reason (AKStrException).
     */
    public Observable<Akeychat.MucReviewCreateResponse> createMucReview(String groupName, String subject, List<String> items,
                                                                       List<ak.im.module.ApprovalAttachmentBean> files) {
        return Observable.fromCallable(() -> {
            Akeychat.MucReviewCreateRequest.Builder r = Akeychat.MucReviewCreateRequest.newBuilder().setRoom(groupName).setSubject(subject);
            for (String item : items) r.addMucReviewItemList(Akeychat.MucReviewItem.newBuilder().setName(item));
            for (ak.im.module.ApprovalAttachmentBean f : files) r.addAttachments(Akeychat.AttachmentInfo.newBuilder().setFilename(f.fileName).setUrl(f.url));
            Akeychat.MucReviewCreateResponse response = Akeychat.MucReviewCreateResponse.parseFrom(ProtobufIQ.request("mucreviewcreate",
                    "http://akey.im/protocol/xmpp/iq/mucreviewcreate", r.build(), IQ.Type.set));
            // A non-zero code becomes an AKStrException, delivered through onError.
            if (response.getResult().getReturnCode() != 0) throw new ak.im.module.AKStrException(response.getResult().getDescription());
            return response;
        });
    }

    /**
     * The reviewer as a member of the group, also one who has left it since (then kept as a
     * stranger).
     */
    public GroupUser handleGroupMemberForVoteReviewDetails(GroupUser member, String reviewer, android.content.Context context) {
        // A known member is returned as given. Otherwise the reviewer is looked up through
        // ContactManager and wrapped in a new GroupUser.
        return member != null ? member : new GroupUser(ContactManager.getInstance().getUserInfoByName(reviewer, true, false));
    }

    /**
     * Whether the user is a member of any of our groups.
     */
    public boolean isSomeBodyInGroups(String name) {
        // Checks every cached group, stopping at the first one with that member.
        for (Group group : groups.values()) {
            if (group.getMemberByName(name) != null) return true;
        }
        return false;
    }

    /** Marks the member for special attention in the group (their messages are pointed out). */
    public void addGroupMemebrIntoSpecialAttentionList(Group group, String name, String from) {
        // The list is created on first use, and a name already listed is not added again.
        if (group.getmAttentionList() == null) group.setmAttentionList(new com.alibaba.fastjson.JSONArray());
        if (!group.isMemberInAttentionList(name)) group.getmAttentionList().add(name);
    }

    public void cancelGroupMemebrIntoSpecialAttentionList(Group group, String name, String from) {
        // A group without a list is left as it is.
        if (group.getmAttentionList() != null) group.getmAttentionList().remove(name);
    }
}
