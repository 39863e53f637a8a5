/*
 * Holds one chat group's settings, owner, managers, members and the lists of silenced and followed
 * names. Members and managers sit in concurrent maps keyed by bare user name, and every lookup
 * that takes a JID first cuts it at the first "@". Adding or removing a member clears oldVersion,
 * so the next getOldVersion call records the versionCode current at that moment. compareGroupInfo
 * checks a second group field by field and member by member to decide whether anything changed.
 * writeToParcel flattens a subset of the fields in a fixed order, and CREATOR rebuilds instances.
 */
package ak.im.module;

import app.comm.Md5Util;
import ak.im.utils.Logger;
import ak.im.utils.ResourceUtils;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Mutable model of a group; most members are plain getters and setters, and the member, manager
 * and silenced collections are created lazily or set from outside.
 */
public class Group implements Parcelable {

    /**
     * Leaves memberMap null, so isComplete is false and member lookups return null or empty
     * results until setMemberList is called.
     */
    public Group() {
    }

    // Adds the member keyed by its user name; ignored if the member, its user or the member map is null
    public void addOneMemberIntoMap(GroupUser gu) {
        if (gu == null) {
            Logger.w(TAG, "gu is null add failed");
            return;
        }

        User user = gu.getUser();
        if (user == null) {
            Logger.w(TAG, "u is null add failed");
            return;
        }

        if (memberMap == null) {
            Logger.w(TAG, "null map add member failed:" + user.getName());
            return;
        }
        // Clearing the snapshot first means a later getOldVersion records the versionCode in force
        // after this membership change.
        resetOldVersion();
        // A second member with the same user name replaces the first entry instead of adding one.
        memberMap.put(user.getName(), gu);
    }

    /**
     * Removing and then adding keeps a single entry per name and moves that name to the end of the
     * list; the list is created on first use.
     */
    public void banSpeakForMember(String username) {
        if (banSpeakMembers == null) {
            banSpeakMembers = new ArrayList<>();
        }

        banSpeakMembers.remove(username);
        banSpeakMembers.add(username);
    }

    /**
     * Builds a new array from the silenced names, so changing the result does not touch the group;
     * with no list it returns an empty array.
     */
    public JSONArray banSpeakMembersToJsonArray() {
        JSONArray result = new JSONArray();
        if (banSpeakMembers == null)
            return result;
        result.addAll(banSpeakMembers);
        return result;
    }

    public void cancelBanSpeakForMember(String username) {
        if (banSpeakMembers == null)
            return;

        banSpeakMembers.remove(username);
    }

    /**
     * Returns true only when every compared setting and the member nicknames match; any
     * difference, or a null argument, returns false at the first mismatch.
     */
    public boolean compareGroupInfo(Group g) {
        if (g == null) {
            Logger.w(TAG, "your group is null");
            return false;
        }

        boolean ret = false;

        // A null name on this side gives false even when the other group's name is also null.
        if (name == null || !name.equals(g.getName()))
            return ret;

        if (this.versionCode != g.getmVersionCode())
            return ret;

        // Only requires this group to have a nickname; the other group's nickname is not compared.
        if (this.nickName == null)
            return ret;

        if (owner == null || !owner.equals(g.getOwner()))
            return ret;

        // Null and empty news count as equal, so "" here matches null there; the avatar URL and
        // a-key id below follow the same rule.
        if (TextUtils.isEmpty(news)) {
            if (!TextUtils.isEmpty(g.getNews()))
                return false;
        } else {
            if (!news.equals(g.getNews()))
                return false;
        }

        if (security != g.isSecurity())
            return false;

        if (TextUtils.isEmpty(avatarUrl)) {
            if (!TextUtils.isEmpty(g.getAvatarUrl()))
                return false;
        } else {
            if (!avatarUrl.equals(g.getAvatarUrl()))
                return false;
        }

        if (onlyOwnerVoice != g.isOnlyOwnerVoice())
            return false;

        if (onlyAudio != g.isOnlyAudio())
            return false;

        if (TextUtils.isEmpty(akeyId)) {
            if (!TextUtils.isEmpty(g.getAkeyId()))
                return false;
        } else {
            if (!akeyId.equals(g.getAkeyId()))
                return false;
        }

        if (allowSearchByAkeyId != g.getAllowSearchByAkeyId())
            return false;

        if (screenShotPunish != g.isScreenShotPunish())
            return false;

        if (publicGroup != g.isPubilcGroup())
            return false;

        if (memberCount != g.getMemberCount())
            return false;

        if (forbiddenBlackBoard != g.isForbiddenBlackBoard())
            return false;

        // The getter creates an empty map on the other group when it has none, so managerTmp is
        // never null, and managers are skipped only when this group has no manager map.
        ConcurrentMap<String, GroupUser> managerTmp = g.getmGroupManagerMap();
        if (managerMap != null && managerTmp != null) {
            // Managers match when the two key sets are equal, checked by size and then by lookups
            // in both directions; manager nicknames are not compared.
            if (managerMap.size() != managerTmp.size()) {
                return false;
            }

            for (String i : managerMap.keySet()) {
                if (!managerTmp.containsKey(i)) {
                    return false;
                }
            }

            for (Map.Entry<String, GroupUser> entry : managerTmp.entrySet()) {
                if (!managerMap.containsKey(entry.getKey())) {
                    return false;
                }
            }
        }

        if (allowJoinDirect != g.isAllowJoinDirect()) {
            return false;
        }

        if (prohibitedGroupInfo != g.isProhibitedGroupInfo()) {
            return false;
        }

        Map<String, GroupUser> oneMemberMap = g.getMemberMap();
        // Unlike managers, a missing member map on either side counts as a difference.
        if (memberMap != null && oneMemberMap != null) {
            if (memberMap.size() != oneMemberMap.size()) {
                return false;
            }

            // Sizes are already equal, so finding every key of the other map here proves both maps
            // hold the same names.
            for (String key : oneMemberMap.keySet()) {
                GroupUser groupUserOne = oneMemberMap.get(key);
                GroupUser groupUserTwo = memberMap.get(key);
                if (groupUserTwo == null)
                    return false;
                String nikeNameOne = groupUserOne.getmNickname();
                String nickNameTwo = groupUserTwo.getmNickname();
                // Null and empty nicknames are treated alike: a member with "" here and null there
                // passes, while "Ann" against "" fails on the next check.
                if (TextUtils.isEmpty(nikeNameOne) && TextUtils.isEmpty(nickNameTwo))
                    continue;
                if (!TextUtils.isEmpty(nikeNameOne) && TextUtils.isEmpty(nickNameTwo))
                    return false;
                if (TextUtils.isEmpty(nikeNameOne) && !TextUtils.isEmpty(nickNameTwo))
                    return false;
                if (!nikeNameOne.equals(nickNameTwo))
                    return false;
            }
        } else {
            return false;
        }

        ret = true;
        return ret;
    }

    public String getAkeyId() {
        return akeyId;
    }

    public Boolean getAllowMembersVote() {
        return allowMembersVote;
    }

    public boolean getAllowSearchByAkeyId() {
        return allowSearchByAkeyId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Never returns null; the list is created on demand and the live list is returned, so callers'
     * edits change the group directly.
     */
    @NonNull
    public List<String> getBanSpeakMembers() {
        if (banSpeakMembers == null)
            banSpeakMembers = new ArrayList<>();
        return banSpeakMembers;
    }

    /**
     * Returns an empty string when the name is not a member or no member map is set.
     */
    public String getGroupMemberDispalyName(String userName) {
        GroupUser u = getMemberByName(userName);
        if (u != null)
            return u.getDisplayName();
        else
            return "";
    }

    public Bitmap getHeadImg() {
        return headImg;
    }

    /**
     * One JID per member, in the member map's iteration order.
     */
    public ArrayList<String> getJidsStrList() {
        ArrayList<String> jids = new ArrayList<>();
        ArrayList<User> users = getUsersList();
        for (User u : users) {
            jids.add(u.getJID());
        }

        return jids;
    }

    public String getLocalAvatarPath() {
        return localAvatarPath;
    }

    /**
     * Computed from the name on first call and cached, so a later setName does not change the
     * returned value.
     */
    public String getMD5Name() {
        if (md5Name == null) {
            md5Name = Md5Util.MD5Encode(name);
        }

        return md5Name;
    }

    /**
     * Creates the manager map if absent; each entry becomes a JSON object with "username" set to
     * the map key and "nickname" set to the manager's nickname.
     */
    public ArrayList<Object> getManagerInfoList() {
        ArrayList<Object> members = new ArrayList<>();
        ConcurrentMap<String, GroupUser> map = getmGroupManagerMap();
        Set<String> keys = map.keySet();

        for (String key : keys) {
            GroupUser groupUser = map.get(key);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", key);
            jsonObject.put("nickname", groupUser.getmNickname());
            members.add(jsonObject);
        }
        return members;
    }

    /**
     * Uses the part before the first "@" as the user name, so "alice@host" looks up "alice", and a
     * JID without "@" is used whole.
     */
    public GroupUser getMemberByJID(String jid) {
        if (jid == null || memberMap == null) {
            Logger.w(TAG, "jid is null");
            return null;
        }
        String name = jid.split("@")[0];
        return getMemberByName(name);
    }

    /**
     * Returns null when the name is not a member; a null name is rejected before the map is read.
     */
    public GroupUser getMemberByName(String name) {
        if (name == null || memberMap == null) {
            Logger.w(TAG, "name or map is null:" + name);
            return null;
        }
        return memberMap.get(name);
    }

    public int getMemberCount() {
        return memberCount;
    }

    /**
     * Reads memberMap directly, so it needs the member map to be set; the output has the same
     * shape as getManagerInfoList.
     */
    public ArrayList<Object> getMemberInfoList() {
        ArrayList<Object> members = new ArrayList<>();
        Set<String> keys = memberMap.keySet();
        for (String key : keys) {
            GroupUser groupUser = memberMap.get(key);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", key);
            jsonObject.put("nickname", groupUser.getmNickname());
            members.add(jsonObject);
        }
        return members;
    }

    /**
     * Copies the member map keys into a new list; a null map gives an empty list.
     */
    public ArrayList<String> getMemberListName() {
        ArrayList<String> memberNames = new ArrayList<>();
        if (memberMap == null) {
            Logger.w(TAG, "member map is null some err happen,pls-check-code");
            return memberNames;
        }
        Set<String> keys = memberMap.keySet();
        for (String key : keys) {
            memberNames.add(key);
        }
        return memberNames;
    }

    /**
     * Returns the live map, or null before one is set; changes made through it skip the oldVersion
     * reset done by add and remove.
     */
    public ConcurrentHashMap<String, GroupUser> getMemberMap() {
        return memberMap;
    }

    /**
     * Each member name maps to itself, giving a lookup table of names built from the users list.
     */
    public HashMap<String, String> getMemberNamesMap() {
        ArrayList<User> users = getUsersList();

        HashMap<String, String> memberList = new HashMap<>();

        for (User u : users) {
            String name = u.getName();
            memberList.put(name, name);
        }
        return memberList;
    }

    /**
     * Returns the map's live key set view, so removing a name from it removes that member; null
     * when no map is set.
     */
    public Set<String> getMemberNamesSet() {
        if (memberMap == null) {
            return null;
        }
        return memberMap.keySet();
    }

    /**
     * Returns a new list of manager user names; empty when no manager map exists, and this method
     * does not create one.
     */
    public List<String> getMucManagerInfoList() {
        List<String> managers = new ArrayList<>();
        if (managerMap == null) {
            Logger.w(TAG, "member map is null");
            return managers;
        }
        Set<Map.Entry<String, GroupUser>> set = managerMap.entrySet();
        for (Map.Entry<String, GroupUser> entry : set) {
            managers.add(entry.getKey());
        }

        return managers;
    }

    public List<Akeychat.MucMemberInfo> getMucMemberInfoList() {
        // memberCount serves only as the starting capacity; the result holds one entry per member
        // actually in the map.
        List<Akeychat.MucMemberInfo> members = new ArrayList<>(memberCount);

        if (memberMap == null) {
            Logger.w(TAG, "member map is null");
            return members;
        }

        Set<String> keys = memberMap.keySet();

        // One builder is reused, and clear() before each member stops a nickname from leaking into
        // the next entry.
        Akeychat.MucMemberInfo.Builder mucMemberInfoBuilder = Akeychat.MucMemberInfo.newBuilder();

        for (String key : keys) {
            GroupUser groupUser = memberMap.get(key);
            if (groupUser == null) {
                Logger.w(TAG, "member info is null:" + key);
                continue;
            }
            mucMemberInfoBuilder.clear();
            mucMemberInfoBuilder.setUsername(key);
            String n = groupUser.getmNickname();
            // The nickname field is left unset rather than set to an empty string when a member
            // has none.
            if (!TextUtils.isEmpty(n))
                mucMemberInfoBuilder.setNickname(n);
            members.add(mucMemberInfoBuilder.build());
        }
        return members;
    }

    public String getName() {
        return name;
    }

    public String getNews() {
        return news;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Records versionCode only while the snapshot is zero. Example: versionCode 5, a member is
     * added so the snapshot becomes 0, then this call stores 5; after setmVersionCode(6) it still
     * returns 5. While versionCode is 0 it records 0 on every call.
     */
    public long getOldVersion() {
        if (oldVersion == 0) {
            oldVersion = versionCode;
        }

        return oldVersion;
    }

    public String getOwner() {
        return owner;
    }

    public String getPasswordOfSign() {
        return passwordOfSign;
    }

    public boolean getPushStatus() {
        return pushStatus;
    }

    /**
     * Counts the members actually loaded, unlike getMemberCount, which returns the separately set
     * memberCount field.
     */
    public int getRealGroupMemberCount() {
        return memberMap.size();
    }

    public String getSimpleName() {
        return simpleName;
    }

    public ArrayList<GroupUser> getSomeGroupUser(ArrayList<String> exceptList) {
        // A limit of -1 means every member not in exceptList is returned.
        return getSomeGroupUser(exceptList, -1);
    }

    public long getStick() {
        return stick;
    }

    /**
     * Same name extraction as getMemberByJID, but blank input is rejected through
     * ResourceUtils.empty and the member's User is returned.
     */
    public User getUserByJid(String jid) {
        if (ResourceUtils.empty(jid) || memberMap == null) {
            Logger.w(TAG, "jid is empty or member list is null");
            return null;
        }

        String name = jid.split("@")[0];
        GroupUser gu = getMemberByName(name);
        return gu != null ? gu.getUser() : null;
    }

    public User getUserByName(String name) {
        GroupUser gu = getMemberByName(name);
        return gu != null ? gu.getUser() : null;
    }

    /**
     * Reads each member's User, in map iteration order; with no map it returns an empty list.
     */
    public ArrayList<User> getUsersList() {
        ArrayList<User> userList = new ArrayList<>();
        if (memberMap == null) {
            return userList;
        }

        Set<String> keys = memberMap.keySet();
        for (String key : keys) {
            GroupUser groupUser = memberMap.get(key);
            User u = groupUser.getUser();
            userList.add(u);
        }
        return userList;
    }

    public JSONArray getmAttentionList() {
        return attentionList;
    }

    /**
     * Never returns null: creates and keeps an empty manager map on first use, so read-only
     * callers can add state.
     */
    public ConcurrentMap<String, GroupUser> getmGroupManagerMap() {
        if (managerMap == null) {
            managerMap = new ConcurrentHashMap<>();
        }

        return managerMap;
    }

    public Akeychat.E2EKeysPrivateBundle getmKeyBundle() {
        return keyBundle;
    }

    public User getmOwner() {
        return ownerUser;
    }

    public long getmVersionCode() {
        return versionCode;
    }

    public boolean hadSetAkeyId() {
        // Counts as set only at four or more characters; setAkeyId stores "" for null, so an unset
        // id reads false here.
        return akeyId != null && akeyId.length() >= 4;
    }

    public boolean isAllowJoinDirect() {
        return allowJoinDirect;
    }

    public boolean isAllowRemoteDestroy() {
        return allowRemoteDestroy;
    }

    public boolean isAutoOfSign() {
        return autoOfSign;
    }

    // A group is complete once its member map has been set
    public boolean isComplete() {
        return memberMap != null;
    }

    public boolean isForbiddenBlackBoard() {
        return forbiddenBlackBoard;
    }

    public boolean isForbiddenBurn() {
        return forbiddenBurn;
    }

    public boolean isForbiddenCheckMemInfo() {
        return forbiddenCheckMemInfo;
    }

    public boolean isHasAutoChanged() {
        return hasAutoChanged;
    }

    public boolean isHasOpenChanged() {
        return hasOpenChanged;
    }

    public boolean isHasPassWordChanged() {
        return hasPassWordChanged;
    }

    public boolean isHasPublicChanged() {
        return hasPublicChanged;
    }

    public boolean isInGroup() {
        return inGroup;
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean isMember() {
        return member;
    }

    public boolean isMemberBanSpeak(String username) {
        if (banSpeakMembers == null)
            return false;

        // Exact, case-sensitive match on the user name.
        return banSpeakMembers.contains(username);
    }

    public boolean isMemberHide() {
        return memberHide;
    }

    public boolean isMemberInAttentionList(User u) {
        if (u == null || attentionList == null) {
            Logger.w(TAG, "user name or attention is null,username:" + u);
            return false;
        }

        // Checks the user's name against the attention list; a null user or list gives false.
        return isMemberInAttentionList(u.getName());
    }

    public boolean isMemberInAttentionList(String name) {
        if (name == null || attentionList == null) {
            Logger.w(TAG, "user name or attention is null,username:" + name);
            return false;
        }

        // Uses JSONArray.contains, so the name must equal a stored element exactly.
        return attentionList.contains(name);
    }

    public boolean isMemberInGroup(String name) {
        if (memberMap == null) {
            Logger.w(TAG, " member map is null -in-ismemberingroup");
            return false;
        }

        return memberMap.containsKey(name);
    }

    public boolean isOnlyAudio() {
        return onlyAudio;
    }

    public boolean isOnlyOwnerVoice() {
        return onlyOwnerVoice;
    }

    public boolean isOpenOfSign() {
        return openOfSign;
    }

    /**
     * Accepts a bare user name or a JID; "bob@host" is cut to "bob" before comparing with owner.
     */
    public boolean isOwner(String jid) {
        if (jid == null || owner == null) {
            Logger.w(TAG, "owner is null," + jid);
            return false;
        }

        if (!jid.contains("@")) {
            return owner.equals(jid);
        }

        String str = jid.split("@")[0];
        return owner.equals(str);
    }

    /**
     * True for the owner or any manager; a JID is first cut to its user name as in isOwner.
     */
    public boolean isOwnerOrManager(String name) {
        if (name == null) {
            return false;
        }

        String userName = name.contains("@") ? name.split("@")[0] : name;
        if (owner != null && owner.equals(userName)) {
            return true;
        }

        // The getter never returns null, so this is a key lookup, and it may create an empty
        // manager map as a side effect.
        if (getmGroupManagerMap() != null && getmGroupManagerMap().containsKey(userName)) {
            return true;
        }

        return false;
    }

    public boolean isProhibitedGroupInfo() {
        return prohibitedGroupInfo;
    }

    public boolean isProhibitedNickname() {
        return prohibitedNickname;
    }

    public boolean isPubilcGroup() {
        return publicGroup;
    }

    public boolean isPublicOfSign() {
        return publicOfSign;
    }

    public boolean isScreenShotPunish() {
        return screenShotPunish;
    }

    public boolean isSecurity() {
        return security;
    }

    /**
     * The key is a bare user name, matching the keys used by addOneMemberIntoMap.
     */
    public void removeOneMemberFromMap(String key) {
        if (key == null) {
            Logger.w(TAG, "illegal key");
            return;
        }
        if (memberMap == null) {
            Logger.w(TAG, "null map ignore:" + key);
            return;
        }

        // The snapshot is cleared even when the key is not a member.
        resetOldVersion();
        memberMap.remove(key);
    }

    public void setAkeyId(String akeyId) {
        // Stores "" for null, keeping akeyId non-null for hadSetAkeyId and compareGroupInfo.
        this.akeyId = akeyId == null ? "" : akeyId;
    }

    public void setAllowJoinDirect(boolean allow) {
        allowJoinDirect = allow;
    }

    public void setAllowMembersVote(Boolean allowMembersVote) {
        this.allowMembersVote = allowMembersVote;
    }

    public void setAllowRemoteDestroy(boolean allowRemoteDestroy) {
        this.allowRemoteDestroy = allowRemoteDestroy;
    }

    public void setAllowSearchByAkeyId(boolean allowSearchByAkeyId) {
        this.allowSearchByAkeyId = allowSearchByAkeyId;
    }

    public void setAutoOfSign(boolean autoOfSign) {
        this.autoOfSign = autoOfSign;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBanSpeakMembers(List<String> banSpeakMembers) {
        // Keeps the caller's list itself, so later ban and unban calls change that list.
        this.banSpeakMembers = banSpeakMembers;
    }

    public void setForbiddenBlackBoard(boolean forbiddenBlackBoard) {
        this.forbiddenBlackBoard = forbiddenBlackBoard;
    }

    public void setForbiddenBurn(boolean forbiddenBurn) {
        this.forbiddenBurn = forbiddenBurn;
    }

    public void setForbiddenCheckMemInfo(boolean forbidden) {
        forbiddenCheckMemInfo = forbidden;
    }

    public void setHasAutoChanged(boolean hasAutoChanged) {
        this.hasAutoChanged = hasAutoChanged;
    }

    public void setHasOpenChanged(boolean hasOpenChanged) {
        this.hasOpenChanged = hasOpenChanged;
    }

    public void setHasPassWordChanged(boolean hasPassWordChanged) {
        this.hasPassWordChanged = hasPassWordChanged;
    }

    public void setHasPublicChanged(boolean hasPublicChanged) {
        this.hasPublicChanged = hasPublicChanged;
    }

    public void setHeadImg(Bitmap headImg) {
        this.headImg = headImg;
    }

    public void setInGroup(boolean inGroup) {
        this.inGroup = inGroup;
    }

    public void setJoined(boolean j) {
        joined = j;
    }

    public void setLocalAvatarPath(String localAvatarPath) {
        this.localAvatarPath = localAvatarPath;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setMemberHide(boolean memberHide) {
        this.memberHide = memberHide;
    }

    public void setMemberList(ConcurrentHashMap<String, GroupUser> memberMap) {
        // Stores the caller's map as the member map; passing null makes the group incomplete
        // again.
        this.memberMap = memberMap;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOnlyAudio(boolean onlyAudio) {
        this.onlyAudio = onlyAudio;
    }

    public void setOnlyOwnerVoice(boolean onlyOwnerVoice) {
        this.onlyOwnerVoice = onlyOwnerVoice;
    }

    public void setOpenOfSign(boolean openOfSign) {
        this.openOfSign = openOfSign;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPasswordOfSign(String passwordOfSign) {
        this.passwordOfSign = passwordOfSign;
    }

    public void setProhibitedGroupInfo(boolean prohibitedGroupInfo) {
        this.prohibitedGroupInfo = prohibitedGroupInfo;
    }

    public void setProhibitedNickname(boolean prohibitedNickname) {
        this.prohibitedNickname = prohibitedNickname;
    }

    public void setPubilcGroup(boolean publicGroup) {
        this.publicGroup = publicGroup;
    }

    public void setPublicOfSign(boolean publicOfSign) {
        this.publicOfSign = publicOfSign;
    }

    public void setPushStatus(boolean pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setScreenShotPunish(boolean screenShotPunish) {
        this.screenShotPunish = screenShotPunish;
    }

    public void setSecurity(boolean security) {
        this.security = security;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public void setStick(long stick) {
        this.stick = stick;
    }

    public void setmAttentionList(JSONArray attentionList) {
        this.attentionList = attentionList;
    }

    public void setmGroupManagerMap(ConcurrentHashMap<String, GroupUser> map) {
        managerMap = map;
    }

    public void setmKeyBundle(Akeychat.E2EKeysPrivateBundle bundle) {
        keyBundle = bundle;
    }

    public void setmOwner(User owner) {
        this.ownerUser = owner;
    }

    public void setmVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        // Reads the member map's size directly, so the member map must be set before this is
        // called; the "membersName" entry shows that count.
        String count = Integer.toString(memberMap.size());

        return "Group: name = " + name +
                ", nickname = " + nickName +
                ", createTime = " + createTime +
                ", owner = " + owner +
                ", versionCode = " + versionCode +
                ", a-key-id = " + akeyId +
                ", allowSearchByAkeyId = " + allowSearchByAkeyId +
                ", membersName = " + count +
                ", avatarUrl = " + avatarUrl +
                ", news = " + news +
                ", key-bundle empty ? " + (keyBundle == null) +
                ", security = " + security +
                ", pushStatus = " + pushStatus +
                ", bannedStatus = " + onlyOwnerVoice +
                ", audioStatus = " + onlyAudio +
                ", screenShotPunish = " + screenShotPunish +
                ", isAllowJoinDirect = " + allowJoinDirect +
                ", isMemberHide = " + memberHide +
                ", publicGroup= " + publicGroup;
    }

    public static Parcelable.Creator<Group> getCreator() {
        // Returns the same CREATOR used to rebuild groups from a parcel.
        return CREATOR;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are written in a fixed order that any reader must follow exactly; fields not
        // listed here, such as memberCount and the ban list, are not carried.
        dest.writeString(name);
        dest.writeString(nickName);
        dest.writeString(createTime);
        dest.writeString(owner);
        dest.writeParcelable(headImg, flags);
        // Both maps are written as Serializable objects, and either may be null.
        dest.writeSerializable(memberMap);
        dest.writeSerializable(managerMap);
        dest.writeString(akeyId);
        // Booleans are written as the strings "true" or "false" rather than as numbers.
        dest.writeString(allowSearchByAkeyId + "");
        dest.writeLong(versionCode);
        dest.writeString(avatarUrl);
        dest.writeString(news);
        dest.writeString(security + "");
        dest.writeString(pushStatus + "");
        dest.writeString(onlyOwnerVoice + "");
        dest.writeString(onlyAudio + "");
        dest.writeString(publicGroup + "");
    }

    String news;
    String avatarUrl;
    boolean security;
    boolean onlyOwnerVoice;
    boolean onlyAudio;
    /**
     * Starts as "" rather than null so hadSetAkeyId and compareGroupInfo can read it without a
     * null check.
     */
    String akeyId = "";
    boolean allowSearchByAkeyId = true;
    private boolean allowRemoteDestroy = true;
    long stick;
    /**
     * Set by setmVersionCode and compared in compareGroupInfo; oldVersion records it lazily.
     */
    long versionCode;
    private boolean memberHide = false;
    private boolean allowJoinDirect = false;
    private User ownerUser;
    protected String name;
    protected String nickName;
    protected String simpleName;
    protected String createTime;
    protected String owner;
    /**
     * Null until setMemberList runs; keyed by bare user name, and isComplete depends on it being
     * set.
     */
    protected ConcurrentHashMap<String, GroupUser> memberMap;
    /**
     * Created lazily by banSpeakForMember and getBanSpeakMembers, so it may be null until then.
     */
    protected List<String> banSpeakMembers;
    protected Bitmap headImg = null;
    private boolean member;
    private Akeychat.E2EKeysPrivateBundle keyBundle;
    private int memberCount;
    private String localAvatarPath;
    static final String TAG = "Group";
    /** The intent extra that carries a group's name. */
    public static final String groupKey = "aim_group";
    private JSONArray attentionList;
    private boolean inGroup;
    private boolean hasPassWordChanged;
    private String passwordOfSign;
    private boolean publicOfSign;
    private boolean hasPublicChanged;
    private boolean autoOfSign;
    private boolean hasAutoChanged;
    private boolean hasOpenChanged;
    private boolean openOfSign;
    private boolean forbiddenBurn = false;
    private boolean forbiddenCheckMemInfo = false;
    protected boolean joined = false;
    /**
     * Created lazily by getmGroupManagerMap when absent.
     */
    protected ConcurrentHashMap<String, GroupUser> managerMap;
    private String md5Name;
    private boolean prohibitedNickname;
    private boolean prohibitedGroupInfo;
    private boolean forbiddenBlackBoard;
    private boolean screenShotPunish;
    boolean publicGroup;
    boolean pushStatus = false;
    /**
     * Zero means no snapshot yet; member add and remove reset it to zero.
     */
    long oldVersion;

    /**
     * Collects members whose names are not in exceptList, stopping once seenCount are gathered
     * when seenCount is positive; zero or less means no limit. Example: members a, b, c, d,
     * exceptList ["a"] and seenCount 2 return two of b, c, d, in map order.
     */
    public ArrayList<GroupUser> getSomeGroupUser(ArrayList<String> exceptList, int seenCount) {
        ArrayList<GroupUser> groupList = new ArrayList<>();
        Set<String> keys = memberMap.keySet();
        for (String key : keys) {
            if (seenCount > 0 && groupList.size() == seenCount) {
                break;
            }
            if (exceptList == null) {
                // A member removed while the loop runs reads back null and is skipped.
                GroupUser groupUser = getMemberByName(key);
                if (groupUser == null)
                    continue;

                groupList.add(groupUser);
            } else {
                if (!exceptList.contains(key)) {
                    GroupUser groupUser = getMemberByName(key);
                    if (groupUser == null)
                        continue;

                    groupList.add(groupUser);
                }
            }

        }
        return groupList;
    }

    private void resetOldVersion() {
        // Called before each membership change so the next getOldVersion records a fresh value.
        oldVersion = 0;
    }

    private boolean allowMembersVote = true;

    public Group(String name) {
        this.name = name;
        String[] arr = name.split("@");
        simpleName = arr[0];
    }

    /**
     * Ignores its argument and leaves the group in the same state as the no-argument constructor.
     */
    public Group(int i) {
    }

    public static final Parcelable.Creator<Group> CREATOR = new GroupCreator();

    public ArrayList<GroupUser> getSomeGroupUser(List<String> exceptList) {
        // Copies exceptList into a new ArrayList, so it must be non-null here, unlike the
        // ArrayList overload, which accepts null.
        return getSomeGroupUser(new ArrayList<>(exceptList), -1);
    }
}
