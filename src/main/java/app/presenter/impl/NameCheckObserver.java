/*
 * Turns the name-check code from the classify presenter into a tip on the view. Code 0 clears the
 * tip, and codes 1, 2 and 3 show the illegal, already-used and too-long messages, matching the
 * presenter's code fields.
 */
package app.presenter.impl;

import ak.im.AppContext;
import ak.im.R;
import ak.rx.BaseObserver;

class NameCheckObserver extends BaseObserver<Integer> {
    final MiyunClassifyPresenter presenter;

    NameCheckObserver(final MiyunClassifyPresenter miyunClassifyPresenter) {
        this.presenter = miyunClassifyPresenter;
    }

    @Override
    public void onNext(Integer integer) {
        switch (integer) {
            case 0:
                this.presenter.view.refreshNameCheckTips(false, null);
                return;
            case 1:
                this.presenter.view.refreshNameCheckTips(true, AppContext.get().getString(R.string.miyun_classify_name_illegal));
                return;
            case 2:
                this.presenter.view.refreshNameCheckTips(true, AppContext.get().getString(R.string.miyun_classify_name_used));
                return;
            case 3:
                this.presenter.view.refreshNameCheckTips(true, AppContext.get().getString(R.string.miyun_classify_name_too_long));
                return;
            // Unknown codes are treated as valid and clear the tip.
            default:
                this.presenter.view.refreshNameCheckTips(false, null);
                return;
        }
    }

    /**
     * Errors and completion are ignored, so a failed check leaves the previous tip on screen.
     */
    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
