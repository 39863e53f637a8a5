/*
 * Observer for the AKey password reset result. Each Boolean received posts a toast event with a
 * success or failure message, and a true result also finishes the activity.
 */
package app.ui.activity.settings;

import ak.im.R;
import ak.im.utils.EventBusUtils;
import ak.im.utils.ResourceUtils;
import ak.event.ToastEventFactory;
import ak.rx.BaseObserver;

/**
 * Implements Reset A key observer
 */

class ResetAKeySubscriber extends BaseObserver<Boolean> {
    final ResetAKeyAndPasswordActivity activity;
    ResetAKeySubscriber(ResetAKeyAndPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable e) {
        // Errors are only printed; no toast is posted and the activity stays open.
        e.printStackTrace();
    }

    @Override
    public void onNext(Boolean success) {
        String msg;
        if (success) {
            msg = ResourceUtils.getStrByResId(R.string.reset_akey_password_succ);
            activity.finish();
        }else {
            msg = ResourceUtils.getStrByResId(R.string.reset_akey_password_failure);
        }
        EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(msg));
    }

    @Override
    public void onComplete() {

    }
}
