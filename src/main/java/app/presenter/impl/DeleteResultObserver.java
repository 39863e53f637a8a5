/*
 * Finishes a range deletion for the cloud file presenter. When a range is returned, it broadcasts
 * the session type with the start and end times, lowers totalCount by the selection size, updates
 * the load status and clears the selection. onComplete hides the loading indicator whether or not
 * anything was deleted.
 */
package app.presenter.impl;

import ak.im.utils.Logger;
import ak.rx.BaseObserver;

class DeleteResultObserver extends BaseObserver<CloudFilePresenter.DeleteRangeInfo> {
    final CloudFilePresenter presenter;

    DeleteResultObserver(CloudFilePresenter cloudFilePresenter) {

        this.presenter = cloudFilePresenter;
    }

    @Override
    public void onNext(CloudFilePresenter.DeleteRangeInfo deleteRangeInfo) {
        if (deleteRangeInfo != null) {
            this.presenter.view.sendBroadcast(this.presenter.getSessionType(), deleteRangeInfo.startTime, deleteRangeInfo.endTime);
            this.presenter.totalCount = this.presenter.totalCount - this.presenter.selectedItems.size();
            if (this.presenter.totalCount > 0) {
                this.presenter.view.setLoadStatus(2, null);
            } else {
                this.presenter.view.setLoadStatus(3, this.presenter.emptyTip);
            }
            this.presenter.view.refreshIsNeedSelect(false);
            this.presenter.view.notifyDataSetChanged();
            // The selection is cleared last because totalCount was reduced by its size above.
            this.presenter.selectedItems.clear();
            return;
        }
        Logger.i(this.presenter.tag, "delete no msgs");
    }

    @Override
    public void onComplete() {
        this.presenter.view.showLoading(false);
        Logger.i(this.presenter.tag, "onCompleted");
    }
}
