/*
 * Bound by GroupInfoActivity to the group's name. For the owner or a manager, a tap opens
 * UserInfoModActivity for request 6, prefilled with the group's nick name; for anyone else, a tap
 * does nothing.
 */
package app.im.ui.activity;

import android.view.View;

/**
 * The owner or a manager edits the group's name (request 6, "group_name").
 */
class NickClickListener implements View.OnClickListener {
    private final GroupInfoActivity activity;

    NickClickListener(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // ownerOrManager is read at each click rather than when the listener is bound.
        if (activity.ownerOrManager) {
            UserInfoModActivity.startForResult(activity, 6, activity.group.getNickName());
        }
    }
}
