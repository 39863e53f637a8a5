/*
 * A Runnable that opens the group manager dialog for one member from the hosting activity. isSet
 * gives the dialog's last argument; it returns true here, and a subclass in the same package may
 * override it to pass false.
 */
package ak.im.utils;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import app.im.ui.activity.IBaseActivity;

/**
 * A group member's menu choice: asks whether to make the member a group manager.
 */
class SetManagerAction implements Runnable {
    private final Group group;
    private final User user;
    private final GroupUser member;
    private final IBaseActivity activity;

    SetManagerAction(Group group, User user, GroupUser member, IBaseActivity activity) {
        this.group = group;
        this.user = user;
        this.member = member;
        this.activity = activity;
    }

    @Override
    public void run() {
        ChatUtils.showGroupManagerDialog(group, user, member, activity.getActivity(), isSet());
    }

    boolean isSet() {
        return true;
    }
}
