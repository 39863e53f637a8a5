/*
 * Handles presence stanzas from group rooms and keeps local group membership in step with them. A
 * presence between two sessions of the local account raises a login conflict event. Presences of
 * any type except unavailable, whose MUC item has the moderator role, add the named user to the
 * group. Unavailable ones with reason kick, quit or removefriends either remove a member or, when
 * the local user is the one leaving, hand off to LeaveGroupTask. Membership work is queued with
 * MessageManager.addHandlerIntoRecver, and each path advances the group's version code only when
 * the server's code is exactly one higher.
 */
package ak.im.sdk.manager;

import ak.application.AKApplication;
import ak.event.GroupRefreshEvent;
import ak.event.GroupMemberRemovedEvent;
import ak.event.PresenceConflictEvent;
import ak.im.AppContext;
import ak.im.R;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.utils.DateUtil;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Logger;
import ak.im.utils.ResourceUtils;
import app.smack.MucItem;
import ak.worker.LeaveGroupTask;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jxmpp.jid.Jid;

class MucPresenceListener implements StanzaListener {
    final MessageListenerManager manager;

    MucPresenceListener(MessageListenerManager manager) {
        this.manager = manager;
    }

    @Override
    public void processStanza(Stanza packet) {
        // 获取房间的 JID
        Presence presence = (Presence) packet;
        String fromJid = MessageManager.getJid(packet, false);
        Jid from = presence.getFrom();
        Jid to = presence.getTo();
        // True when sender and recipient share one bare address whose local part is this account's
        // username, which means the presence went between two sessions of the same account.
        if (from != null && to != null &&
                MessageManager.getJid(from, true).equals(MessageManager.getJid(to, true))
                && AppConfigManager.getInstance().getUsername().equals(from.getLocalpartOrNull().toString())) {
            if (!from.getResourceOrEmpty().equals(to.getResourceOrEmpty())) {
                //提示被踢下线
                EventBusUtils.sendEvent(new PresenceConflictEvent());
            }
        }
        Logger.i("MessageListenerManger", "presence message listener in,presence:" + presence.toString()
                + ",presence ID:" + presence.getStanzaId()+", type:"+presence.getType()
                + ", content:"+presence.getExtensions()+",tips:"+presence.getStatus());
        // Any type other than unavailable is treated as a possible join notice.
        if (!presence.getType().equals(Presence.Type.unavailable)) {
            try {
                //获取群聊用户状态
                MUCUser mu = (MUCUser) presence.getExtension("x", MUCUser.NAMESPACE);
                // status为null,这个就不是群聊信息
                if (mu == null) {
                    Logger.w("MessageListenerManger", "some presence ignore");
                    return;
                }
                // item.getJid() names the affected member and the actor read later names the
                // inviter; a missing jid or role throws here and is caught below.
                MucItem item = (MucItem) mu.getItem();
                String invirorJid = item.getJid().toString();
                String role = item.getRole().toString();
                // Strips the resource and then the domain, e.g. "a@b/c" gives roomJid "a@b" and
                // roomName "a".
                String roomJid = fromJid.split("/")[0];
                String roomName = roomJid.split("@")[0];
                String memberJid = invirorJid.split("/")[0];
                // Only moderator-role items are processed; other roles fall through to the closing
                // log.
                if ("moderator".equals(role)) {
                    // The join work is passed to MessageManager.addHandlerIntoRecver, and it uses
                    // only the item, room and member values captured here.
                    MessageManager.addHandlerIntoRecver(() -> {
                        Group group = GroupManager.getInstance().getGroupBySimpleName(roomName);
                        String versionCode = item.getVersionCode();
                        // An empty version code drops the join: the member is not added and
                        // nothing is persisted.
                        if(TextUtils.isEmpty(versionCode)) {
                            Logger.w("MessageListenerManger", "group version code is null,can't recognize ignore this presence");
                            return;
                        }
                        long ver_code = Long.parseLong(versionCode);
                        long list_ver_code = Long.parseLong(item.getMucRoomListVersionCode());

                        //服务器的版本号要自动加1,才能更新
                        Logger.i("MessageListenerManger", "local group ver-code:" + group.getmVersionCode() + ",remote-ver-code:"
                                +ver_code+",list-ver:"+list_ver_code);

                        // Finds the member by the local part of their JID; if that returns null,
                        // the join is abandoned before the group is changed.
                        User oganizerUser = ContactManager.getInstance().getUserInfoByName(memberJid.split("@")[0],true, false);

                        String someoneJid = item.getActor().toString().split("/")[0];
                        User inviter = ContactManager.getInstance().getUserInfoByJid(someoneJid);
                        if (oganizerUser == null) {
                            Logger.w("MessageListenerManger","get user is null update group memnber failed after owner invite one memebr");
                            return;
                        }
                        GroupUser member = new GroupUser(oganizerUser);
                        member.refreshPY();
                        long rTime = ((AKApplication)manager.service.getApplication()).getRightTime();
                        String mName = oganizerUser.getName();

                        group.addOneMemberIntoMap(member);
                        // If the actor is not a known user, the owner's name is shown as the
                        // inviter.
                        String inviterName = inviter!=null?inviter.getName():group.getOwner();

                        // For a non-friend, the join notice waits for the stranger lookup, and
                        // StrangerQuerySubscriber sends it after storing the profile; a friend is
                        // announced at once. In both cases the notice is shown only to an owner or
                        // manager, or to anyone when the member list is not hidden.
                        if (!ContactManager.getInstance().isMyFriend(memberJid)) {
                            List<String> users = new ArrayList<>();
                            users.add(oganizerUser.getName());
                            ContactManager.getInstance().queryStrangerUser(users)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new StrangerQuerySubscriber(
                                            this, group, roomJid, memberJid, rTime, mName, inviterName));
                        } else if (group.isOwnerOrManager(AppConfigManager.getInstance()
                                .getUsername()) || !group.isMemberHide())
                            manager.notifyMemberJoined(roomJid,memberJid,rTime,mName,inviterName);

                        // The member map is written in both branches. Only an update exactly one
                        // step ahead (local 7, remote 8) advances the version and stores the list
                        // version; any gap requests a full list sync.
                        if(ver_code-1 == group.getmVersionCode()) {
                            group.setmVersionCode(ver_code);
                            GroupManager.getInstance().updateGroupMembersInfoInDB(group);
                            GroupManager.getInstance().updateGroupsListSyncInfo(list_ver_code);
                        } else {
                            GroupManager.getInstance().updateGroupMembersInfoInDB(group);
                            GroupManager.getInstance().syncGroupsListInfo(list_ver_code);
                        }
                        Logger.i("MessageListenerManger", "user: " + memberJid + " recv invition from gorup:" + fromJid);
                        AppContext.sendRefreshGroupInfoBrocast(null);
                        AppContext.sendRefreshGroupListBrocast();
                        EventBusUtils.sendEvent(new GroupRefreshEvent());
                        EventBusUtils.sendEvent(new ak.event.GroupSimpleNameEvent(roomName));
                    });
                }
            } catch (Exception e) {
                // Exceptions raised while reading the item here are printed and logged, and the
                // presence is then dropped.
                e.printStackTrace();
                Logger.e("MessageListenerManger", "presence type is available ,err happen");
            }
        } else {
            try {
                // 获取群聊用户状态
                MUCUser mu = (MUCUser) presence.getExtension("x", MUCUser.NAMESPACE);
                if (mu == null) {
                    Logger.w("MessageListenerManger", "recv single unknown in presence,item is null.");
                } else {
                    // For unavailable presences the item's reason, not its role, decides what
                    // happened.
                    MucItem item = (MucItem) mu.getItem();
                    String status = item.getReason();
                    String invirorJid = item.getJid().toString();
                    String roomJid = fromJid.split("/")[0];
                    String roomName = roomJid.split("@")[0];
                    String memberJid = invirorJid.split("/")[0];
                    // Only these three reasons are handled; any other reason makes no membership
                    // change.
                    if ("kick".equals(status) || "quit".equals(status) || "removefriends".equals(status)) {
                        MessageManager.addHandlerIntoRecver(() -> {
                            long ver_code = Long.parseLong(item.getVersionCode());
                            long list_ver_code = Long.parseLong(item.getMucRoomListVersionCode());

                            Group group = GroupManager.getInstance().getGroupBySimpleName(roomName);
                            Logger.i("MessageListenerManger", "ak-kick-or-quit-remote ver-code:" + ver_code + ",list-ver-code:" + list_ver_code + ",local-ver-code:" + group.getmVersionCode() + ",g-onwer:" + group.getOwner());
                            // The operator is the actor's bare address, e.g. "a@b/c" gives "a@b".
                            // An actor without "/" leaves it null. The value feeds the tip text
                            // and LeaveGroupTask.
                            String op = item.getActor().toString().contains("/") ? item.getActor().toString().split("/")[0] : null;
                            Logger.i("MessageListenerManger", "user: " + memberJid + " quit or be kicked from group:" + fromJid + ",operator:"+op);
                            //分两种情况，可能被群主踢了，也有可能自己退了
                            if ("kick".equals(status) && manager.service.username.equals(memberJid.split("@")[0])
                                    || "quit".equals(status) && manager.service.username.equals(memberJid.split("@")[0])) {
                                // Because && binds tighter than ||, this branch covers only the
                                // local user being kicked or quitting; removefriends aimed at the
                                // local user takes the member-removal path below. LeaveGroupTask
                                // is queued and nothing else here runs.
                                Logger.w("MessageListenerManger","owner kick me or I quit this group ");
                                MessageManager.addHandlerIntoRecver(new LeaveGroupTask(group, group.getNickName(), status, list_ver_code, op));
                                return;
                            }

                            // Looked up before the removal below, because its name is needed to
                            // delete the member from both maps.
                            GroupUser removedMember = group.getMemberByJID(memberJid);
                            long styTime = DateUtil.getRightTime();
                            String strContentTips = null;
                            // Kick and removefriends share the "removed" wording; quit gets its
                            // own text.
                            if ("kick".equals(status) || "removefriends".equals(status)) {
                                strContentTips = ResourceUtils.generateGroupTipsContent(R.string.x_removed_group, roomJid, memberJid, op);
                            } else if ("quit".equals(status)) {
                                strContentTips = ResourceUtils.generateGroupTipsContent(R.string.x_quit_group, roomJid, memberJid, op);
                            }
                            // A departing member who is not a friend is saved through
                            // addOneStrangerOrUpdateInDB.
                            User member = group.getUserByJid(memberJid);
                            if (member != null) {
                                if (!ContactManager.getInstance().isMyFriend(memberJid)) {
                                    ContactManager.getInstance().addOneStrangerOrUpdateInDB(member);
                                }
                            }
                            //刷新群信息
                            EventBusUtils.sendEvent(new GroupRefreshEvent());
                            //如果是我自己踢人，需要有消息提示给别人，如果是被管理员或其他踢掉，自己可以不提示
                            if (("kick".equals(status) || "removefriends".equals(status))
                                    && group.isOwnerOrManager(AppConfigManager.getInstance()
                                    .getUsername())) {
                                Logger.w("MessageListenerManger", "I am the operator to kick group member");
                                MessageManager.getInstance().generateOneTipsMessage(
                                        ResourceUtils.getJidByName(group.getOwner()), roomJid,
                                        "group", "recv_message",
                                        styTime, strContentTips, false);
                            }
                            // A member not in the local list (already removed, never synced) has
                            // nothing to remove here; the version and events below still follow.
                            if (removedMember != null)
                                group.removeOneMemberFromMap(removedMember.getName());
                            //判断被删除的是不是管理组用户，如果是，也要删除
                            ConcurrentMap<String, GroupUser> managers = group.getmGroupManagerMap();
                            // The member is also dropped from the manager map if listed there.
                            if (removedMember != null && managers.get(removedMember.getName()) != null)
                                managers.remove(removedMember.getName());
                            // Same version rule as the join path, except that the member map is
                            // written only when the update is in order; after a gap, the removal
                            // stays in memory and a list sync is requested.
                            if(ver_code-1 == group.getmVersionCode()) {
                                group.setmVersionCode(ver_code);
                                GroupManager.getInstance().updateGroupMembersInfoInDB(group);
                                GroupManager.getInstance().updateGroupsListSyncInfo(list_ver_code);
                            } else
                                GroupManager.getInstance().syncGroupsListInfo(list_ver_code);
                            // Calls clearGroupAtMessageNotify with the room JID and the member's
                            // local part, before the removal and refresh events go out.
                            FriendNoticeManager.getInstance().clearGroupAtMessageNotify(roomJid, memberJid.split("@")[0]);
                            EventBus.getDefault().post(new GroupMemberRemovedEvent(memberJid.split("@")[0], roomJid.split("@")[0]));
                            EventBusUtils.sendEvent(new ak.event.GroupSimpleNameEvent(roomName));
                            AppContext.sendRefreshGroupInfoBrocast(null);
                            AppContext.sendRefreshGroupListBrocast();
                            AppContext.sendRefreshMsgBroadcast();
                        });
                    }
                    Logger.w("MessageListenerManger", "recv single unknown in presence");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the closing log line is skipped.
                return;
            }
        }
        Logger.i("MessageListenerManger", "presence message listener out");
    }
}
