/*
 * Chooses how to reach the user shown in a UserInfoView from the RoleManager result for a role,
 * and reloads a stranger's profile from the server. getStrangerResult saves the fetched user,
 * refreshes the group member's pinyin when a group is given, posts a RefreshUiEvent and returns
 * that user's role. It returns null when the server returns no user.
 */
package app.presenter.impl;

import ak.event.RefreshUiEvent;
import ak.im.R;
import ak.im.module.GroupUser;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.ui.view.contract.UserInfoView;
import ak.im.utils.ChatUtils;
import ak.im.utils.Logger;
import ak.contract.UserInfoPresenter;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class UserInfoPresenterImpl implements UserInfoPresenter {

    UserInfoView view;
    WeakReference<UserInfoView> viewRef;
    String tag = "UserInfoPresenterImpl";

    public UserInfoPresenterImpl(UserInfoView view) {
        this.viewRef = new WeakReference<UserInfoView>(view);
        this.view = viewRef.get();
    }

    @Override
    public void chatByRole(Role role) {
        // Result 1 chats directly with a friend or sends an auto add-friend request; 0 and 2 go to
        // ChatUtils.addFriend; 3 shows a toast. Any other value does nothing.
        int result = RoleManager.getInstance().getRoleResult(role);
        Logger.w("dev", "the role num is " + result);
        User user = view.getmUser();
        switch (result) {
            case 1:
                String from_username = user.getName();
                if (ContactManager.getInstance().isMyFriend(from_username)) {
                    Logger.w(tag, "is my friend chat directly");
                    ChatUtils.startChatActivity(view.getActivity(), user.getJID(),
                            null, "single", null);
                } else {
                    // The order is: send the request, subscribe through generateAutoAddFriendSub,
                    // then check pending requests.
                    ContactManager.getInstance().requestAutoAddFriend(user.getPhone(),
                            user.getName(), "username");
                    ChatUtils.generateAutoAddFriendSub(from_username, false,
                            true, view.getIBase());
                    ContactManager.getInstance().checkRequestAddFriend();
                }
                break;
            case 0:
            case 2:
                ChatUtils.addFriend(user, view.getActivity());
                break;
            case 3:
                view.getIBase().showToast(R.string.forbidden_chat);
                break;
        }
    }

    @Override
    public Role getStrangerResult(String strangerJid, User upUser, String groupJID) {
        // The part before "@" is used as the lookup key, so "alice@host" becomes "alice".
        String phone = strangerJid.split("@")[0];
        User user = ContactManager.getInstance().getOneStrangerFormServer(phone);
        if (user == null) {
            Logger.w(tag, "user info doesn't change.");
            return null;
        }
        ContactManager.getInstance().saveStrangerIntoDB(user);
        if (groupJID != null) {
            // A missing group or member throws here; the exception is printed and ignored, so the
            // event and the role lookup still happen.
            try {
                GroupUser groupUser = GroupManager.getInstance().getGroupBySimpleName(groupJID.split("@")[0]).getMemberByJID(strangerJid);
                groupUser.updatePinYin(groupUser.getDisplayName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Posted only after the user has been saved to the database.
        EventBus.getDefault().post(new RefreshUiEvent(false, user));
        return RoleManager.getInstance().getRoleById(user.getUser_role_id());
    }
}
