/*
 * Applies a confirmed file deletion to the cloud file presenter's state. It drops the selected
 * items from the list, lowers the current classify's count and the total, sets the view's load
 * status and leaves select mode. Only the exact string "success" does any of this; any other
 * value, including null, is ignored.
 */
package app.presenter.impl;

import ak.im.module.ClassifyItem;
import ak.im.sdk.manager.MessageManager;
import ak.rx.BaseObserver;

class DeleteFilesObserver extends BaseObserver<String> {
    final CloudFilePresenter presenter;

    DeleteFilesObserver(CloudFilePresenter cloudFilePresenter) {

        this.presenter = cloudFilePresenter;
    }

    @Override
    public void onNext(String result) {
        if ("success".equals(result)) {
            for (String key : this.presenter.selectedItems.keySet()) {
                this.presenter.items.remove(this.presenter.selectedItems.get(key));
            }
            ClassifyItem classifyItem = MessageManager.getInstance().getClassifyItem(this.presenter.currentClassifyId);
            if (classifyItem != null && this.presenter.isAKCloud()) {
                // The classify counter changes only when isAKCloud() is true. For example, a count
                // of 10 with 3 selected items becomes 7.
                classifyItem.setCount(classifyItem.getCount() - this.presenter.selectedItems.size());
            }
            this.presenter.totalCount = this.presenter.totalCount - this.presenter.selectedItems.size();
            if (this.presenter.totalCount > 0) {
                this.presenter.view.setLoadStatus(2, null);
            } else {
                this.presenter.view.setLoadStatus(3, this.presenter.emptyTip);
            }
            this.presenter.view.refreshIsNeedSelect(false);
            this.presenter.view.notifyDataSetChanged();
        }
    }
}
