/*
 * Removes a user from the stranger records in memory and in the database, then may create a local
 * tip message in that user's single chat. The tip text is built from two string resources placed
 * around the user's display name. Whether the tip is created depends on the user's role result if
 * a role is found, and otherwise on the auto-add-friend setting.
 */
package ak.im.sdk.manager;

import ak.application.AKApplication;
import ak.im.R;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.utils.Logger;
import ak.worker.DbTask;

class StrangerTipTask implements DbTask {
    final User user;
    final StrangerHandler parent;

    StrangerTipTask(StrangerHandler parent, User user) {
        this.parent = parent;
        this.user = user;
    }

    @Override
    public void execute() {
        String name = user.getName();
        //如果在陌生人列表里面，应该删除之。
        ContactManager.getInstance().removeOneStrangerFromRam(name);
        ContactManager.getInstance().deleteOneStrangerFromDB(name);
        Logger.i("MessageListenerManger","i'm subscriber,generate tips message.");
        // The timestamp comes from the application's getRightTime, reached through the parent
        // handler's manager service.
        long rightTime = ((AKApplication)parent.manager.service.getApplication()).getRightTime();
        String content = parent.manager.service.getString(R.string.you_had_add_x)
                + user.getDisplayName()
                + parent.manager.service.getString(R.string.x_as_your_friend);
        Role role = RoleManager.getInstance().getRoleById(user.getUser_role_id());
        if (role != null) {
            // When the user has a role, the tip is created unless getRoleResult returns 1; for
            // example, a result of 0 creates it, while 1 only logs.
            boolean denyAddFriendResult = RoleManager.getInstance().getRoleResult(role) != 1;
            if (denyAddFriendResult) {
                MessageManager.getInstance().generateOneTipsMessage(user.getJID(), user.getJID(),
                        "single", "recv_message", rightTime, content, false);
            } else {
                Logger.i("MessageListenerManger", "mIsAllowAddFriend, NO TipsMessage ");
            }
        } else if (!AppConfigManager.getInstance().isAllowAutoAddFriend()) {
            MessageManager.getInstance().generateOneTipsMessage(user.getJID(), user.getJID(),
                    "single", "recv_message", rightTime, content, false);
        } else {
            Logger.i("MessageListenerManger", "mIsAutoAddFriend, NO TipsMessage ");
        }
    }
}
