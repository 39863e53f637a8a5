/*
 * Click handler for the group notice row of GroupInfoActivity.
 */
package app.im.ui.activity;

import android.view.View;

/**
 * The owner or a manager edits the group's notice (request 7, "group_description").
 */
class DescriptionClickListener implements View.OnClickListener {
    private final GroupInfoActivity activity;

    DescriptionClickListener(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Other members' taps do nothing; the editor opens with the current notice.
        if (activity.ownerOrManager) {
            UserInfoModActivity.startForResult(activity, 7, activity.group.getNews());
        }
    }
}
