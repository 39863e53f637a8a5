/*
 * Bound by GroupInfoActivity to a member list, it reads the long-pressed row from the adapter and
 * passes that member's JID to ChatUtils, which opens the profile screen.
 */
package app.im.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import ak.im.module.GroupUser;
import ak.im.utils.ChatUtils;

/**
 * A long press on a member of special attention opens the member's profile.
 */
class MemberLongClickListener implements AdapterView.OnItemLongClickListener {
    private final GroupInfoActivity activity;

    MemberLongClickListener(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows whose item is not a GroupUser open nothing.
        if (item instanceof GroupUser) {
            ChatUtils.startUserInfoActivity(activity, ((GroupUser) item).getUser().getJID());
        }
        // Returning true consumes the press in every case, so no ordinary item click follows it.
        return true;
    }
}
