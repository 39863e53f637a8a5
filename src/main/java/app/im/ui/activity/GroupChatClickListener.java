/*
 * Switches from a group's info screen to that group's chat.
 */
package app.im.ui.activity;

import android.view.View;
import ak.im.utils.ChatUtils;

/**
 * Opens the group's chat in place of its info.
 */
class GroupChatClickListener implements View.OnClickListener {
    private final GroupInfoActivity activity;

    GroupChatClickListener(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ChatUtils.startChatActivity(activity, activity.group.getName(), null, "group", null);
        // Finishing the info screen means that pressing back from the chat does not return to it.
        activity.finish();
    }
}
