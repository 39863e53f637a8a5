/*
 * Keeps every Disposable from onSubscribe in one CompositeDisposable, so dispose() ends all the
 * streams this observer joined. The other callbacks do nothing or only log, for subclasses to
 * override.
 */
package ak.rx;

import ak.im.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * An observer that does nothing unless told to, logs errors, and can be disposed. One observer
 * may be subscribed to several streams (a screen's buttons); dispose ends them all.
 */
public class BaseObserver<T> implements Observer<T>, Disposable {
    private final CompositeDisposable upstream = new CompositeDisposable();

    @Override
    public void onSubscribe(Disposable d) {
        // After dispose(), a CompositeDisposable disposes any newly added Disposable at once, so a
        // late subscription is cancelled immediately.
        upstream.add(d);
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Logger.w("BaseObserver", "error:" + e);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void dispose() {
        upstream.dispose();
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }
}
