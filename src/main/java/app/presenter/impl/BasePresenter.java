package app.presenter.impl;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the screens' presenters.
 */
public abstract class BasePresenter {
    /** Runs work on the main thread. */
    public final Handler handler = new Handler(Looper.getMainLooper());
}
