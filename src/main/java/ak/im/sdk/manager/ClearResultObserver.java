/*
 * Rx observer for a clear or delete operation: it dismisses the activity's progress dialog when
 * the stream completes or fails, and a result other than "success" posts a toast event whose text
 * is chosen by isClear.
 */
package ak.im.sdk.manager;

import ak.event.ToastEventFactory;
import ak.im.R;
import app.im.ui.activity.IBaseActivity;
import ak.im.utils.EventBusUtils;
import ak.rx.BaseObserver;

class ClearResultObserver extends BaseObserver<String> {

    final SessionManager manager;
    final IBaseActivity activity;
    final boolean isClear;

    ClearResultObserver(SessionManager manager, IBaseActivity activity, boolean isClear) {
        this.manager = manager;
        this.activity = activity;
        this.isClear = isClear;
    }

    @Override
    public void onComplete() {
        activity.dismissPGDialog();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        activity.dismissPGDialog();
    }

    @Override
    public void onNext(String result) {
        // Errors never reach this check; they go to onError, which shows no toast.
        if (!"success".equals(result)) {
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(isClear ? R.string.clear_failed : R.string.delete_failed));
        }
    }
}
