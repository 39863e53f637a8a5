/*
 * Shows a refreshed classify list and dismisses the progress dialog; errors and completion are
 * left to BaseObserver.
 */
package app.presenter.impl;

import ak.im.module.ClassifyItem;
import ak.rx.BaseObserver;

import java.util.ArrayList;

class RefreshListSubscriber extends BaseObserver<ArrayList<ClassifyItem>> {
    final MiyunClassifyPresenter presenter;

    RefreshListSubscriber(MiyunClassifyPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(ArrayList<ClassifyItem> value) {
        // The value is passed on even when it is null, unlike the create and delete subscribers,
        // which turn null into a toast.
        presenter.view.refreshListView(value);
        presenter.view.getIBase().dismissPGDialog();
    }
}
