package ak.im.utils;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import app.im.ui.activity.BaseActivity2;

/**
 * A group manager's menu choice: asks whether the member stops being a group manager.
 */
class CancelManagerAction extends SetManagerAction {
    CancelManagerAction(Group group, User user, GroupUser member, BaseActivity2 activity) {
        super(group, user, member, activity);
    }

    @Override
    boolean isSet() {
        return false;
    }
}
