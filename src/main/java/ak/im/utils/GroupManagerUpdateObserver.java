/*
 * Handles the server's reply to adding or removing a group manager. The dialog is dismissed in
 * every case. Only a Boolean true reply updates the group's manager map, adding or removing the
 * target by name as isSet says; any other reply, or an error, shows the failure toast.
 */
package ak.im.utils;

import ak.im.R;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.view.AKeyPGDialog;

/**
 * The server's answer to making a member a group manager (isSet) or not: the wait dialog goes,
 * the group's managers here follow and a toast tells it.
 */
class GroupManagerUpdateObserver extends ak.rx.BaseObserver<Object> {
    private final AKeyPGDialog dialog;
    private final boolean isSet;
    private final Group group;
    private final User target;
    private final GroupUser member;

    GroupManagerUpdateObserver(AKeyPGDialog dialog, boolean isSet, Group group, User target, GroupUser member) {
        this.dialog = dialog;
        this.isSet = isSet;
        this.group = group;
        this.target = target;
        this.member = member;
    }

    @Override
    public void onNext(Object done) {
        dialog.dismiss();
        // A false, null or non-Boolean reply counts as failure, and the map is left alone.
        if (!Boolean.TRUE.equals(done)) {
            ChatUtils.showToast(R.string.group_manager_update_failed);
            return;
        }
        if (isSet) {
            group.getmGroupManagerMap().put(target.getName(), member);
        } else {
            group.getmGroupManagerMap().remove(target.getName());
        }
        ChatUtils.showToast(R.string.group_manager_updated);
    }

    @Override
    public void onError(Throwable e) {
        dialog.dismiss();
        ChatUtils.showToast(R.string.group_manager_update_failed);
    }
}
