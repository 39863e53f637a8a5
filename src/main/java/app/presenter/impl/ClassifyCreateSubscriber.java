/*
 * Receives the result of creating a classify item and updates the presenter's view. A non-null
 * list is shown, while a null value or an error becomes a toast. The progress dialog is dismissed
 * in each callback, so it closes whichever way the call ends.
 */
package app.presenter.impl;

import ak.im.R;
import ak.im.module.AKStrException;
import ak.im.module.ClassifyItem;
import ak.im.module.IQException;
import ak.im.utils.ChatUtils;
import ak.rx.BaseObserver;

import java.util.ArrayList;

class ClassifyCreateSubscriber extends BaseObserver<ArrayList<ClassifyItem>> {
    final MiyunClassifyPresenter presenter;

    ClassifyCreateSubscriber(MiyunClassifyPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete() {
        presenter.view.getIBase().dismissPGDialog();
    }

    @Override
    public void onError(Throwable e) {
        presenter.view.getIBase().dismissPGDialog();
        // AKStrException supplies its own text in des, IQException is passed to ChatUtils, and any
        // other error shows the generic create-failure string.
        if (e instanceof AKStrException) {
            presenter.view.getIBase().showToast(((AKStrException) e).des);
        } else if (e instanceof IQException) {
            ChatUtils.handleIQException((IQException) e);
        } else {
            presenter.view.getIBase().showToast(R.string.miyun_classify_create_fail);
        }
    }

    @Override
    public void onNext(ArrayList<ClassifyItem> value) {
        // A null list counts as a failure even though no error was signalled.
        if (value == null) {
            presenter.view.getIBase().showToast(R.string.miyun_classify_create_fail);
        } else {
            presenter.view.refreshListView(value);
        }
        presenter.view.getIBase().dismissPGDialog();
    }
}
