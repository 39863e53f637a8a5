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
import ak.im.utils.Logger;
import ak.im.module.User;
import ak.im.module.GroupUser;
import ak.im.utils.ResourceUtils;
import ak.im.R;
import ak.im.module.Group;
import app.smack.IQFromTo;
import app.smack.MucroomClearScreenIQ;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.provider.ProviderManager;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;

/**
 * The groups the user is in, by simple name (the local part of the group's JID).
 */
public class GroupManager {
    private static final GroupManager instance = new GroupManager();
    private static final String TAG = "GroupManager";
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    private volatile long listSyncVersion;

    public static GroupManager getInstance() {
        return instance;
    }

    public String getSimpleNameByGroupname(String groupName) {
        return groupName == null ? null : groupName.split("@")[0];
    }

    public Group getGroupBySimpleName(String simpleName) {
        return simpleName == null ? null : groups.get(simpleName);
    }

    public boolean isGroupExist(String simpleName) {
        return getGroupBySimpleName(simpleName) != null;
    }

    public boolean groupExistsInGroupmanagerBySimplename(String simpleName) {
        return isGroupExist(simpleName);
    }

    /**
     * Whether the user may destroy the group's messages on every side: the group allows it, or the
     * user owns the group.
     */
    public boolean isAllowRemoteDestroy(String groupName, String username) {
        Group group = getGroupBySimpleName(getSimpleNameByGroupname(groupName));
        return group != null && (group.isAllowRemoteDestroy() || group.isOwner(username));
    }

    public void stickGroupSessionAsync(String groupName, long stickTime) {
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
            ProviderManager.addIQProvider("clearscreen", "http://akey.im/protocol/xmpp/iq/clearscreen", new MucroomClearScreenIQ.Provider());
            MucroomClearScreenIQ reply = ConnectionManager.getInstance().getConnection()
                    .createStanzaCollectorAndSend(new MucroomClearScreenIQ(new IQFromTo(), simpleName))
                    .nextResultOrThrow(SmackConfiguration.getDefaultReplyTimeout());
            return reply.getMResponse();
        });
    }

    /**
     * "C-S-M-P" when the user is in the group and may send to it; else why not.
     */
    public static String checkSendGroupMessage(String simpleName, String messageType) {
        return getInstance().isGroupExist(simpleName) ? "C-S-M-P" : ResourceUtils.getStrByResId(R.string.group_not_exist);
    }

    // TEMP-MERGE
    public Object queryStrangeGroupFromServer(String name) {
        return null;
    }

    /**
     * Reads the user's groups afresh from the server, with their pins, and joins each group's
     * room, so that its messages come; false when the list did not come.
     */
    public boolean syncGroupsListInfo(long listVersion) {
        try {
            Akeychat.MucRoomListResponse list = Akeychat.MucRoomListResponse.parseFrom(ProtobufIQ.request("mucroomlist",
                    "http://akey.im/protocol/xmpp/iq/mucroomlist", Akeychat.MucRoomListRequest.getDefaultInstance(), IQ.Type.get));
            Map<String, Group> fresh = new ConcurrentHashMap<>();
            for (Akeychat.MucRoomInfo room : list.getRoomsList()) {
                Group group = new Group(room.getName());
                group.setMemberList(new ConcurrentHashMap<>());
                group.setOwner(room.getOwner());
                group.setmVersionCode(room.getVersion());
                for (Akeychat.MucMemberInfo member : room.getMembersList()) {
                    User user = ContactManager.getInstance().getUserInfoByName(member.getUsername());
                    if (user == null) {
                        user = new User(member.getUsername());
                        user.setJID(member.getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
                        user.setNickName(member.getNickname());
                    }
                    group.addOneMemberIntoMap(new GroupUser(user));
                }
                Akeychat.MucRoomSetPropertiesRequest p = room.getProperties();
                group.setNickName(p.getSubject());
                group.setNews(p.getNews());
                group.setAkeyId(p.getAkeyid());
                group.setOpenOfSign(p.getSignInSwitch());
                group.setPublicOfSign(p.getSignInPublic());
                group.setAutoOfSign(p.getSignInAuto());
                group.setPasswordOfSign(p.getSignInMessage());
                for (String manager : p.getMucroomManagersList()) {
                    GroupUser user = group.getMemberByName(manager);
                    if (user != null) {
                        group.getmGroupManagerMap().put(manager, user);
                    }
                }
                fresh.put(group.getSimpleName(), group);
            }
            Akeychat.SessionStickQueryResponse sticks = Akeychat.SessionStickQueryResponse.parseFrom(ProtobufIQ.request(
                    "sessionstick", ContactManager.STICK_NS + "#query",
                    Akeychat.SessionStickQueryRequest.getDefaultInstance(), IQ.Type.get));
            for (Akeychat.SessionStick stick : sticks.getSticksList()) {
                Group group = fresh.get(getSimpleNameByGroupname(stick.getWith()));
                if (group != null && "group".equals(stick.getChatType())) {
                    group.setStick(stick.getStickTime());
                }
            }
            groups.keySet().retainAll(fresh.keySet());
            groups.putAll(fresh);
            updateGroupsListSyncInfo(list.getListVersion());
            joinGroups();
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
            if (!muc.isJoined()) {
                // the room's history since the newest of its messages here
                long newest = MessageManager.getInstance().getNewestMessageTime(group.getName());
                MucEnterConfiguration.Builder enter = muc.getEnterConfigurationBuilder(Resourcepart.from(AppConfigManager.getInstance().getUsername()));
                if (newest > 0) {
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
        User owner = group.getUserByName(group.getOwner());
        String content = AppContext.get().getString(R.string.x_transfer_group_to_y, operator,
                owner == null ? group.getOwner() : owner.getDisplayName());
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
        Logger.i(TAG, "group " + group.getSimpleName() + " kept, changed:" + fields);
    }

    /**
     * Changes the group's properties on the server (each field a MucRoomSetPropertiesRequest field by
     * its name, e.g. "sign_in_switch", with its value as text); emits "success" or the server's reason.
     * The members, this user too, learn the change from the server's update.
     */
    public Observable<String> updateGroupInfoToServerWithRx(Group group, String[] fields, String[] values) {
        return Observable.fromCallable(() -> {
            Akeychat.MucRoomSetPropertiesRequest.Builder request = Akeychat.MucRoomSetPropertiesRequest.newBuilder()
                    .setRoom(group.getSimpleName());
            for (int i = 0; i < fields.length; i++) {
                com.google.protobuf.Descriptors.FieldDescriptor field = request.getDescriptorForType().findFieldByName(fields[i]);
                request.setField(field, field.getJavaType() == com.google.protobuf.Descriptors.FieldDescriptor.JavaType.BOOLEAN
                        ? (Object) Boolean.parseBoolean(values[i]) : values[i]);
            }
            Akeychat.OpBaseResult result = Akeychat.MucRoomSetPropertiesResponse.parseFrom(ProtobufIQ.request("mucroomsetproperties",
                    "http://akey.im/protocol/xmpp/iq/mucroomsetproperties", request.build(), IQ.Type.set)).getResult();
            return result.getReturnCode() == 0 ? "success" : result.getDescription();
        });
    }
}
