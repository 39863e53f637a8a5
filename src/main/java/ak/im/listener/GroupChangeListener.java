/*
 * Handles clicks on member tiles: it reads the member stored in the tapped view's tag and opens
 * that user's profile through the hosting activity.
 */
package ak.im.listener;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.utils.ChatUtils;
import app.im.ui.activity.IBaseActivity;

import android.view.View;

/**
 * A tap on a tile of the group's member grid opens that member's profile.
 */
public class GroupChangeListener implements View.OnClickListener {
    private final IBaseActivity activity;
    private final Group group;

    public GroupChangeListener(IBaseActivity activity, Group group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        // The tag key is the hash of "aim_user". The grid code must store the GroupUser under that
        // same key, and a tile without one is ignored.
        Object member = v.getTag("aim_user".hashCode());
        if (member instanceof GroupUser) {
            ChatUtils.startUserInfoActivity(activity.getActivity(), ((GroupUser) member).getUser().getJID());
        }
    }
}
