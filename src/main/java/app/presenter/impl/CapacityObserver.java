/*
 * Passes the capacity result, an entry of two long values, unchanged to the classify presenter's
 * view.
 */
package app.presenter.impl;

import ak.rx.BaseObserver;

import java.util.Map;

class CapacityObserver extends BaseObserver<Map.Entry<Long, Long>> {
    final MiyunClassifyPresenter presenter;

    CapacityObserver(MiyunClassifyPresenter miyunClassifyPresenter) {
        this.presenter = miyunClassifyPresenter;
    }

    @Override
    public void onNext(Map.Entry<Long, Long> entry) {
        this.presenter.view.refreshMiyunCapacity(entry);
    }
}
