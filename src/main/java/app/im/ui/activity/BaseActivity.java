/*
 * Common base of the app's screens. It lazily builds one IBaseActivity helper per screen and
 * offers an AutoDispose converter tied to ON_DESTROY. On destroy it closes the helper's dialogs
 * and drops any EventBus registration before the platform teardown.
 */
package app.im.ui.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;

import de.greenrobot.event.EventBus;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.disposables.Disposable;

/**
 * Base of the screens: gives each its helper (toasts and dialogs) and binds Rx streams to its
 * lifetime.
 */
public class BaseActivity extends ActivitySupport {
    public Context context;
    protected Disposable disposable;
    private IBaseActivity iBaseActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points at this screen from onCreate on; it is null before then.
        context = this;
    }

    public IBaseActivity getIBaseActivity() {
        // Built on first use, so a screen that never asks for the helper creates none.
        if (iBaseActivity == null) {
            iBaseActivity = new IBaseActivity(this);
        }
        return iBaseActivity;
    }

    /**
     * For `.as(bindAutoDispose())`: the stream is disposed when the screen is destroyed.
     */
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    @Override
    protected void onDestroy() {
        // Only a helper that was built can hold dialogs, so null means there is nothing to close.
        if (iBaseActivity != null) {
            iBaseActivity.dismissAllDialogs();
        }
        // a screen that registered for events and did not unregister stops receiving them here
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // super runs last, so the dialogs and the registration are gone before the platform tears
        // the screen down.
        super.onDestroy();
    }
}
