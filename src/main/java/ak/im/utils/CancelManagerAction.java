/*
 * A SetManagerAction built from the same group, user, member and screen, which differs only in
 * isSet always answering false.
 */
package ak.im.utils;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import app.im.ui.activity.IBaseActivity;

/**
 * A group manager's menu choice: asks whether the member stops being a group manager.
 */
class CancelManagerAction extends SetManagerAction {
    CancelManagerAction(Group group, User user, GroupUser member, IBaseActivity activity) {
        super(group, user, member, activity);
    }

    @Override
    boolean isSet() {
        return false;
    }
}
