/*
 * Handles the result of a folder rename. The progress dialog is dismissed on every callback, and
 * on success the view gets the new folder list. An error becomes a toast or is passed to the
 * IQException handler.
 */
package app.presenter.impl;

import ak.im.R;
import ak.im.module.AKStrException;
import ak.im.module.ClassifyItem;
import ak.im.module.IQException;
import ak.im.utils.ChatUtils;
import ak.rx.BaseObserver;

import java.util.ArrayList;

class ModifyClassifyObserver extends BaseObserver<ArrayList<ClassifyItem>> {
    final MiyunClassifyPresenter presenter;

    ModifyClassifyObserver(MiyunClassifyPresenter miyunClassifyPresenter) {
        super();
        this.presenter = miyunClassifyPresenter;
    }

    @Override
    public void onNext(ArrayList<ClassifyItem> arrayList) {
        this.presenter.view.getIBase().dismissPGDialog();
        this.presenter.view.refreshListView(arrayList);
    }

    @Override
    public void onError(Throwable e) {
        this.presenter.view.getIBase().dismissPGDialog();
        // An AKStrException carries its own text in des, which is shown as it is.
        if (e instanceof AKStrException) {
            this.presenter.view.getIBase().showToast(((AKStrException) e).des);
        } else if (e instanceof IQException) {
            ChatUtils.handleIQException((IQException) e);
        } else {
            // Any other error falls back to the miyun_classify_create_fail string.
            this.presenter.view.getIBase().showToast(R.string.miyun_classify_create_fail);
        }
    }

    @Override
    public void onComplete() {
        this.presenter.view.getIBase().dismissPGDialog();
    }
}
