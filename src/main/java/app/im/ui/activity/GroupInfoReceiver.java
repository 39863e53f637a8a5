/*
 * Keeps an open group info screen in step with group broadcasts.
 */
package app.im.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import ak.im.BroadcastActions;

/**
 * The group info screen's broadcasts: a destroyed group closes it, any other change refreshes it.
 */
class GroupInfoReceiver extends BroadcastReceiver {
    private final GroupInfoActivity activity;

    GroupInfoReceiver(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant also handles a null action, which then falls to the refresh
        // branch.
        if (BroadcastActions.ACTION_GROUP_DESTROYED.equals(intent.getAction())) {
            activity.finish();
        } else {
            activity.refreshGroupInfo();
        }
    }
}
