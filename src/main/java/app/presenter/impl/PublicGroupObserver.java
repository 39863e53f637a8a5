/*
 * Shows a public-group query result. It resets the presenter's querying flag and dialog, stores
 * the total, replaces the group list and sets the view's load status. Errors and completion also
 * reset the flag and dismiss the dialog, so a new query can start.
 */
package app.presenter.impl;

import ak.im.module.Group;
import ak.im.module.GroupSnapshot;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;

import android.text.TextUtils;

import java.util.List;

class PublicGroupObserver extends BaseObserver<GroupSnapshot> {
    final PublicGroupListPresenter presenter;

    PublicGroupObserver(PublicGroupListPresenter publicGroupListPresenter) {
        super();
        this.presenter = publicGroupListPresenter;
    }

    @Override
    public void onNext(GroupSnapshot snapshot) {
        this.presenter.isQuerying = false;
        this.presenter.view.dismissQueringDialog();
        if (snapshot == null) {
            Logger.w(this.presenter.tag, "query result is empty");
            return;
        }
        // The total is read from the snapshot's timestamp field and is also shown as the user
        // total.
        this.presenter.totalCount = snapshot.timestamp;
        this.presenter.view.setTotalUser(this.presenter.totalCount);
        List<Group> groups = snapshot.groups;
        Logger.i(this.presenter.tag, "query public-group result.total count:" + snapshot.timestamp + ",groups size:" + (groups == null ? 0 : groups.size()));
        // Old groups are cleared before the null check, so a null group list empties the list and
        // returns without a redraw.
        this.presenter.groups.clear();
        if (groups == null) {
            Logger.w(this.presenter.tag, "groups is null");
            return;
        }
        if (groups.size() != 0) {
            this.presenter.groups.addAll(groups);
            this.presenter.view.notifyDataSetChanged();
            // Status 2 is set only when this result holds every group. For example, 20 groups with
            // a total of 20 sets it, and 12 of 20 leaves the status unchanged.
            if (groups.size() == this.presenter.totalCount) {
                this.presenter.view.setLoadStatus(2, null);
            }
        } else {
            this.presenter.view.notifyDataSetChanged();
            // An empty result sets status 3 with the presenter's empty tip when one is set,
            // otherwise status 4.
            if (!TextUtils.isEmpty(this.presenter.emptyTip)) {
                this.presenter.view.setLoadStatus(3, this.presenter.emptyTip);
            } else {
                this.presenter.view.setLoadStatus(4, null);
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        throwable.printStackTrace();
        this.presenter.view.dismissQueringDialog();
        this.presenter.isQuerying = false;
    }

    @Override
    public void onComplete() {
        this.presenter.isQuerying = false;
        this.presenter.view.dismissQueringDialog();
    }
}
