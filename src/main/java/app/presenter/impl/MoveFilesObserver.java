/*
 * Applies the outcome of moving files between folders. On success, the moved items leave the
 * presenter's list, the source folder's count drops and the target's rises by the number moved,
 * and the view is refreshed. On failure a toast is shown. In both cases the loading indicator is
 * hidden and the moved-files map is cleared.
 */
package app.presenter.impl;

import ak.im.AppContext;
import ak.im.R;
import ak.im.module.ClassifyItem;
import ak.im.sdk.manager.MessageManager;
import ak.rx.BaseObserver;

import java.util.HashMap;
import java.util.Set;

class MoveFilesObserver extends BaseObserver<Boolean> {
    final CloudFilePresenter presenter;
    /**
     * This is a raw map whose string keys lead to the list items to remove; onNext empties it when
     * it finishes.
     */
    final HashMap movedFiles;
    final long targetClassifyId;

    MoveFilesObserver(CloudFilePresenter cloudFilePresenter, HashMap movedFiles, long targetClassifyId) {
        super();
        this.presenter = cloudFilePresenter;
        this.movedFiles = movedFiles;
        this.targetClassifyId = targetClassifyId;
    }

    @Override
    public void onNext(Boolean bool) {
        if (bool.booleanValue()) {
            for (String str : (Set<String>) this.movedFiles.keySet()) {
                this.presenter.items.remove(this.movedFiles.get(str));
            }
            ClassifyItem classifyItem = MessageManager.getInstance().getClassifyItem(this.presenter.currentClassifyId);
            ClassifyItem targetItem = MessageManager.getInstance().getClassifyItem(this.targetClassifyId);
            if (classifyItem != null) {
                // For example, a source count of 10 with 3 moved files becomes 7 and the title
                // shows 7, while a target count of 2 becomes 5.
                long count = classifyItem.getCount() - this.movedFiles.size();
                classifyItem.setCount(count);
                this.presenter.view.refreshMiyunClassifyTitle(count);
            }
            if (targetItem != null) {
                targetItem.setCount(targetItem.getCount() + this.movedFiles.size());
            }
            this.presenter.view.refreshViewAfterDeleteFiles();
        } else {
            this.presenter.view.showToast(AppContext.get().getString(R.string.miyun_classify_move_fail));
        }
        this.presenter.view.showLoading(false);
        this.movedFiles.clear();
    }
}
