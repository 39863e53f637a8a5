/*
 * Applies a server group-property update to the shared in-memory Group, and persists it only when
 * the update's version code is exactly one above the local one. execute reads the
 * MucRoomSetPropertiesRequest, copies each present field onto the group, and records each applied
 * field's name in a JSONArray that is later handed to updateGroupBasicInfoToDB. Several fields
 * also post their own EventBus event as soon as they are applied. A GroupUpdatedEvent and a
 * group-info refresh broadcast always close a run that passed the version check.
 */
package ak.im.sdk.manager;

import ak.event.GroupBanSpeakEvent;
import ak.event.BurnChangedEvent;
import ak.event.GroupChangedEvent;
import ak.event.GroupUpdatedEvent;
import ak.event.GroupInfoChangedEvent;
import ak.event.AllowVoteEvent;
import ak.event.GroupInfoProhibitedEvent;
import ak.event.GroupNicknameProhibitedEvent;
import ak.event.SignInAutoEvent;
import ak.event.SignInMessageEvent;
import ak.event.SignInPublicEvent;
import ak.event.CapacityEvent;
import ak.event.GroupOwnerTransferEvent;
import ak.im.AppContext;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.utils.DateUtil;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Logger;
import ak.im.utils.ResourceUtils;
import ak.worker.DbTask;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;

class GroupUpdateTask implements DbTask {
    final Message message;
    final Akeychat.MucRoomUpdatePresenceMessage updateMessage;
    /**
     * Updated in place; this same instance is what the DB writer, the events and the broadcast
     * receive.
     */
    final Group group;
    final MessageListenerManager manager;

    GroupUpdateTask(MessageListenerManager manager, Akeychat.MucRoomUpdatePresenceMessage updateMessage, Group group, Message message) {
        this.manager = manager;
        this.updateMessage = updateMessage;
        this.group = group;
        this.message = message;
    }

    @Override
    public void execute() {
        JSONArray fields = new JSONArray();
        // Version of this group's data after the update, compared with the local group's code both
        // before and after the fields are applied.
        long ver_code = updateMessage.getVersioncode();
        // Version of the whole group list: stored when the update is in order, otherwise passed to
        // syncGroupsListInfo.
        long list_ver_code = updateMessage.getListversioncode();
        Akeychat.MucRoomSetPropertiesRequest r = updateMessage.getUpdateFields();

        Logger.i("MessageListenerManger", "r-g-v-c:"+ver_code+",list-v-c:"+list_ver_code+",l-g-v-c:"+group.getmVersionCode());
        // Stale or repeated updates stop here before the group is touched: with a local code of 7,
        // remote codes of 7 or lower are ignored, while 8 and above go on.
        if(ver_code<=group.getmVersionCode()) {
            Logger.w("MessageListenerManger", "illegal version code ignore");
            return;
        }

        // Setting the akeyid also marks the search-switch field as changed, though that value is
        // not modified in this branch.
        if (r.hasAkeyid()) {
            group.setAkeyId(r.getAkeyid());
            fields.put("akeyid");
            fields.put("akeyidsearchswitch");
        }

        if (updateMessage.hasOwner()) {
            String onwer = updateMessage.getOwner();
            // Reduces a full JID to its local part, e.g. "name@domain" becomes "name"; a value
            // without "@" is used as is.
            if (onwer.contains("@"))
                onwer = onwer.split("@")[0];
            // The operator is the resource part of the sender address, so the sender must contain
            // a "/" or split(...)[1] throws; that name is then looked up as the previous owner.
            String operator = ContactManager.getStrJid(message.getFrom()).split("/")[1];
            User oldOnwer = group.getUserByName(operator);

            fields.put("owner");
            group.setOwner(onwer); // 移交群主权限，必然Owner一定存在，可以直接使用

            //取消群组管理员
            group.getmGroupManagerMap().remove(onwer);
            //生成消息
            GroupManager.getInstance().generateTransferGroupOnwerTipsMessage(operator, group);
            EventBusUtils.sendEvent(new GroupOwnerTransferEvent(oldOnwer.getName(), onwer, group.getSimpleName(), "core-service-sys-else-br"));
            EventBusUtils.sendEvent(new ak.event.MemberChangedEvent(onwer));
        }

        if (r.hasSubject()) {
            group.setNickName(r.getSubject());
            fields.put("subject");
        }
        if (r.hasAvatarUrl()) {
            group.setAvatarUrl(r.getAvatarUrl());
            fields.put("avatarUrl");
        }
        if (r.hasSecurity()) {
            group.setSecurity(r.getSecurity());
            fields.put("security");
        }
        if (r.hasNews()) {
            group.setNews(r.getNews());
            fields.put("news");
        }
        if (r.hasAkeyidsearch()) {
            fields.put("akeyidsearchswitch");
            group.setAllowSearchByAkeyId(r.getAkeyidsearch());
        }
        if (r.hasOnlyAudio()) {
            fields.put("only_audio");
            group.setOnlyAudio(r.getOnlyAudio());
        }
        if (r.hasOnlyOwnerVoice()) {
            fields.put("only_owner_voice");
            group.setOnlyOwnerVoice(r.getOnlyOwnerVoice());
        }
        if (r.hasScreenshotPunish()) {
            group.setScreenShotPunish(r.getScreenshotPunish());
            fields.put("screenshot_punish");

            // Besides storing the setting, a local tip message is created in the group's chat,
            // attributed to the owner's JID and stamped with DateUtil.getRightTime().
            String content = ResourceUtils.generateGroupTipsContentScreenShotPunlish(group.getName(), group.getOwner(), r.getScreenshotPunish());
            long time = DateUtil.getRightTime();
            MessageManager.getInstance().generateOneTipsMessage(
                    ResourceUtils.getJidByName(group.getOwner()), group.getName(),
                    "group", "recv_message",
                    time, content, false);
        }

        if (r.hasIsPublic()) {
            fields.put("public_group");
            group.setPubilcGroup(r.getIsPublic());
        }

        if (r.hasMemberSendTopMessage()) {
            fields.put("black_board");
            // The stored flag is the inverse of the request: members being allowed to send top
            // messages means the blackboard is not forbidden.
            group.setForbiddenBlackBoard(!r.getMemberSendTopMessage());
        }

        // Runs when the request either carries the empty flag or lists managers. The map is
        // cleared first, so a list replaces the current managers rather than adding to them, and
        // with the empty flag set to true nothing is put back.
        if (r.hasEmptyMucroomManagers()||r.getMucroomManagersCount()>0) {
            fields.put("group_manager");
            group.getmGroupManagerMap().clear();
            if(!r.getEmptyMucroomManagers()) {
                for (String groupManager : r.getMucroomManagersList()) {
                    // Each listed name is paired with the member object taken from the group's
                    // member map.
                    GroupUser groupUser = group.getMemberByName(groupManager);
                    group.getmGroupManagerMap().put(groupManager, groupUser);
                }
            }
        }

        if (r.hasAutoRequestAgree()) {
            fields.put("join_direct");
            group.setAllowJoinDirect(r.getAutoRequestAgree());
        }

        if (r.hasRemoteDestroyAllowed()) {
            fields.put("remoteDestroyAllowed");
            group.setAllowRemoteDestroy(r.getRemoteDestroyAllowed());
        }

        // Member hiding, member-info viewing and burn each post a different event type immediately
        // after the value is set.
        if(r.hasMemberHide()) {
            fields.put("memberHide");
            group.setMemberHide(r.getMemberHide());
            EventBusUtils.sendEvent(new GroupInfoChangedEvent(group));
        }

        if(r.hasBanViewMemberInfo()) {
            fields.put("forbidden_check_mem_info");
            group.setForbiddenCheckMemInfo(r.getBanViewMemberInfo());
            EventBusUtils.sendEvent(new GroupChangedEvent(group));
        }

        if(r.hasForbiddenBurn()) {
            fields.put("forbidden_burn");
            group.setForbiddenBurn(r.getForbiddenBurn());
            EventBusUtils.sendEvent(new BurnChangedEvent(group));
        }

        // An explicit empty flag of true clears the ban list; otherwise a non-empty list replaces
        // it. With neither, the current list is kept.
        if(r.hasEmptyBanSpeakMembers()&&r.getEmptyBanSpeakMembers()){
            fields.put("ban_speak_mems");
            group.setBanSpeakMembers(new ArrayList<String>());
            EventBusUtils.sendEvent(new GroupBanSpeakEvent(group));
        }else if(r.getBanSpeakMembersCount()>0){
            fields.put("ban_speak_mems");
            group.setBanSpeakMembers(r.getBanSpeakMembersList());
            EventBusUtils.sendEvent(new GroupBanSpeakEvent(group));
        }

        if (r.hasGroupInfoProhibited()){
            fields.put("group_info_prohibited");
            group.setProhibitedGroupInfo(r.getGroupInfoProhibited());
            EventBusUtils.sendEvent(new GroupInfoProhibitedEvent(r.getGroupInfoProhibited()));
        }
        if (r.hasAllowMembersVote()){
            fields.put("group_info_allow_members_vote");
            group.setAllowMembersVote(r.getAllowMembersVote());
            EventBusUtils.sendEvent(new AllowVoteEvent(r.getAllowMembersVote()));
        }
        if (r.hasForbidModGroupNickname()){
            fields.put("group_nickname_prohibited");
            group.setProhibitedNickname(r.getForbidModGroupNickname());
            EventBusUtils.sendEvent(new GroupNicknameProhibitedEvent(r.getForbidModGroupNickname()));
        }
        if(r.hasSignInAuto()){
            fields.put("sign_in_auto");
            group.setAutoOfSign(r.getSignInAuto());
            EventBusUtils.sendEvent(new SignInAutoEvent(r.getSignInAuto()));
        }
        if(r.hasSignInMessage()){
            fields.put("sign_in_message");
            group.setPasswordOfSign(r.getSignInMessage());
            EventBusUtils.sendEvent(new SignInMessageEvent(r.getSignInMessage()));
        }
        if(r.hasSignInPublic()){
            fields.put("sign_in_public");
            group.setPublicOfSign(r.getSignInPublic());
            EventBusUtils.sendEvent(new SignInPublicEvent(r.getSignInPublic()));
        }
        if(r.hasSignInSwitch()){
            fields.put("sign_in_switch");
            group.setOpenOfSign(r.getSignInSwitch());
            EventBusUtils.sendEvent(new CapacityEvent(r.getSignInSwitch()));
        }

        Logger.i("MessageListenerManger", "local group ver code:"+ group.getmVersionCode() +",remote ver code:" +ver_code+",list-v-c:"+list_ver_code);
        // Only an update exactly one step ahead is persisted: local 7 and remote 8 moves the
        // version to 8 and writes the changed fields and the list version. A gap (local 7, remote
        // 10) leaves the version at 7 and the changes in memory only, and asks for a list sync
        // instead.
        if (group.getmVersionCode()==ver_code-1) {
            group.setmVersionCode(ver_code);
            GroupManager.getInstance().updateGroupBasicInfoToDB(group, fields);
            GroupManager.getInstance().updateGroupsListSyncInfo(list_ver_code);
        } else {
            GroupManager.getInstance().syncGroupsListInfo(list_ver_code);
            Logger.w("MessageListenerManger", "illegal ver-code-update-info,ignore");
        }
        // Posted in both branches, so listeners see the in-memory changes even when they were not
        // written to the database.
        EventBusUtils.sendEvent(new GroupUpdatedEvent(group)); //update group info here
        AppContext.sendRefreshGroupInfoBrocast(group.getName());
    }


}
