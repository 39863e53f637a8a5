/*
 * Ties an Rx answer to a screen. The optional progress dialog opens on subscribe and closes on a
 * value or an error. Values go to onHandleSuccess and errors to a toast, while BaseObserver still
 * records the subscription and logs the error.
 */
package ak.observer;

import ak.rx.BaseObserver;
import app.im.ui.activity.IBaseActivity;

import io.reactivex.disposables.Disposable;

/**
 * An answer for a screen: a progress dialog while it is awaited (when asked), the value handed to
 * onHandleSuccess, a failure shown as a toast.
 */
public abstract class ActivityObserver<T> extends BaseObserver<T> {
    protected final IBaseActivity activity;
    private final boolean showProgress;

    public ActivityObserver(IBaseActivity activity, boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
    }

    protected abstract void onHandleSuccess(T t);

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
        if (showProgress) activity.showPGDialog(null, activity.getString(ak.im.R.string.please_wait), true);
    }

    @Override
    public void onNext(T t) {
        // The dialog is dismissed before the handler runs, and again for every later value.
        if (showProgress) activity.dismissPGDialog();
        onHandleSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (showProgress) activity.dismissPGDialog();
        activity.showToast(e.getMessage());
    }
}
