/*
 * Handles the server's reply to a mute or unmute. The progress dialog is dismissed first in every
 * case. On "success" the local Group's ban list is updated in the direction wasBanned picks and a
 * matching toast shows; any other reply, or an error, only shows a toast.
 */
package ak.im.utils;

import ak.im.R;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import app.im.ui.activity.IBaseActivity;

/**
 * The server's answer ("success" or why not) to muting a member (or letting him speak again, when
 * banned before): the wait dialog goes, the group here follows and a toast tells it.
 */
class BanSpeakObserver extends ak.rx.BaseObserver<String> {
    private final IBaseActivity activity;
    private final boolean wasBanned;
    private final Group group;
    private final GroupUser member;

    BanSpeakObserver(IBaseActivity activity, boolean wasBanned, Group group, GroupUser member) {
        this.activity = activity;
        this.wasBanned = wasBanned;
        this.group = group;
        this.member = member;
    }

    @Override
    public void onNext(String result) {
        activity.dismissPGDialog();
        if (!"success".equals(result)) {
            // Any reply other than "success" is shown as the reason; an empty reply falls back to
            // the generic failure string.
            activity.showToast(result.isEmpty() ? activity.getString(R.string.net_err_op_failed) : result);
            return;
        }
        // The local group changes only after the server agreed, so a refused request leaves it as
        // it was.
        if (wasBanned) {
            group.cancelBanSpeakForMember(member.getName());
        } else {
            group.banSpeakForMember(member.getName());
        }
        activity.showToast(wasBanned ? R.string.ban_speak_cancelled : R.string.ban_speak_done);
    }

    @Override
    public void onError(Throwable e) {
        activity.dismissPGDialog();
        activity.showToast(R.string.net_err_op_failed);
    }
}
