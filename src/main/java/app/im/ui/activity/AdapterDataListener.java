/*
 * DataSetObserver bound to one GroupInfoActivity: every change notification calls showMyNickname,
 * so the shown alias keeps up with the data.
 */
package app.im.ui.activity;

import android.database.DataSetObserver;

/**
 * When the member grid's data changes, the user's own alias shown on the screen follows it.
 */
class AdapterDataListener extends DataSetObserver {
    private final GroupInfoActivity activity;

    AdapterDataListener(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.showMyNickname();
    }
}
