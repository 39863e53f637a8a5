/*
 * Gives every screen one helper bound to its activity for toasts, dialogs, soft input, permissions
 * and system settings. Each kind of dialog lives in one field: a new alert or full-window dialog
 * dismisses the one before it, while the progress dialog is created once and reused. Values for
 * the PDF preview go through handler: while ipcService is null they wait in pendingValues and a
 * bind is started, and a later "ipc_bind" call naming a key sends that key's waiting value.
 * Security listeners share one broadcast receiver, registered along with the first of them.
 */
package app.im.ui.activity;

import ak.view.AKeyDialog;
import ak.view.AKeyPGDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.comm.IpcHandler;
import app.comm.IpcService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

/**
 * The screens' helper: toasts, the progress dialog, the alert dialog and full-window dialogs of
 * one activity.
 */
public class IBaseActivity {
    private final Activity activity;
    private AKeyPGDialog pgDialog;
    private AKeyDialog alertDialog;
    private Dialog fullWindowDialog;

    /** The PDF preview's IPC service once bound, and the key its callbacks come under. */
    public IpcService ipcService;
    /**
     * The key is unique per activity instance, for example
     * "app.im.ui.activity.ImageActivity@123456", so two screens of the same class do not share
     * callbacks.
     */
    public final String ipcCallbackKey;
    /** Values sent before the service was bound, by key: sent once it is. */
    public final Map<String, String> pendingValues = new ConcurrentHashMap<>();
    /** Sends a key/value to the PDF preview, binding it first when needed. */
    public IpcHandler handler = this::sendToIpc;

    public IBaseActivity(Activity activity) {
        this.activity = activity;
        this.ipcCallbackKey = activity.getClass().getName() + "@" + System.identityHashCode(activity);
    }

    /**
     * There are three cases: "ipc_bind" flushes the one pending value named by v, "ipc_disconnect"
     * does nothing here, and any other key is sent at once or queued until the service is bound.
     */
    private void sendToIpc(String k, String v) {
        if ("ipc_bind".equals(k)) {
            String value = pendingValues.remove(v);
            if (value != null && ipcService != null) ipcService.sendKV(ipcCallbackKey, v, value);
        } else if (!"ipc_disconnect".equals(k)) {
            if (ipcService != null) {
                ipcService.sendKV(ipcCallbackKey, k, v);
            } else {
                // A later value for the same key replaces the waiting one, so only the newest is
                // sent.
                pendingValues.put(k, v);
                activity.bindService(new Intent(IpcService.DESCRIPTOR).setPackage(activity.getPackageName()),
                        new IpcServiceConnection(this), Context.BIND_AUTO_CREATE);
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    public Window getWindow() {
        return activity.getWindow();
    }

    public boolean isDestroyed() {
        // A finishing screen counts as destroyed, so no dialog is opened on a screen that is
        // closing.
        return activity.isDestroyed() || activity.isFinishing();
    }

    public void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(activity.getString(resId));
    }

    public void showPGDialog(String message) {
        showPGDialog(null, message, false);
    }

    public void showPGDialog(int resId) {
        showPGDialog(activity.getString(resId));
    }

    public void showPGDialog(String title, String message) {
        showPGDialog(title, message, false);
    }

    /**
     * One progress dialog per screen: a new call replaces the message of the one showing.
     */
    public void showPGDialog(String title, String message, boolean cancelable) {
        // On a gone screen the call does nothing, and pgDialog may stay null.
        if (isDestroyed()) {
            return;
        }
        if (pgDialog == null) {
            pgDialog = new AKeyPGDialog(activity);
        }
        // A null title keeps whatever title the reused dialog already had.
        if (title != null) {
            pgDialog.setTitle(title);
        }
        pgDialog.setMessage(message);
        pgDialog.setCancelable(cancelable);
        pgDialog.show();
    }

    /**
     * The progress dialog, also closed by a touch outside it when outsideCancel.
     */
    public void showPGDialog(String title, String message, boolean cancelable, boolean outsideCancel) {
        showPGDialog(title, message, cancelable);
        // pgDialog is still null when the screen was gone before the first show.
        if (pgDialog != null) {
            pgDialog.setCanceledOnTouchOutside(outsideCancel);
        }
    }

    public void dismissPGDialog() {
        // Does nothing when no progress dialog has been shown or when it is already closed.
        if (pgDialog != null && pgDialog.isShowing()) {
            pgDialog.dismiss();
        }
    }

    public void cancelPGDialog() {
        dismissPGDialog();
    }

    public void showAlertDialog(String tip, View.OnClickListener positiveListener) {
        // The previous alert is closed first, so only one alert shows and none is left open
        // without a reference.
        dismissAlertDialog();
        alertDialog = new AKeyDialog(activity);
        alertDialog.setTip(tip).setPositiveButton(activity.getString(android.R.string.ok), positiveListener).show();
    }

    /**
     * Asks to confirm: the listener runs on confirm, cancel only closes.
     */
    public void showTIPAlertDialog(String tip, View.OnClickListener confirmListener) {
        dismissAlertDialog();
        alertDialog = new AKeyDialog(activity);
        alertDialog.setTip(tip).setPositiveButton(activity.getString(android.R.string.ok), confirmListener)
                .setNegativeButton(activity.getString(android.R.string.cancel), v -> dismissAlertDialog()).show();
    }

    /**
     * A message with one button that closes it.
     */
    public void showHintDialog(String hint) {
        showAlertDialog(hint, v -> dismissAlertDialog());
    }

    /**
     * Whether the screen is gone (destroyed or finishing), so that no dialog is shown on it.
     */
    public boolean isDestroyOldVersion() {
        return isDestroyed();
    }

    public Dialog getDialog() {
        // Null until the first alert has been shown.
        return alertDialog == null ? null : alertDialog.getDialog();
    }

    public void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void showFullWindowDialog(View view) {
        showFullWindowDialog(view, Gravity.BOTTOM);
    }

    /**
     * Shows the view over the whole window, placed by the gravity, on a transparent background.
     */
    public void showFullWindowDialog(View view, int gravity) {
        // The same one-at-a-time rule as the alert dialog applies here.
        dismissFullWindowDialog();
        fullWindowDialog = new Dialog(activity);
        fullWindowDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullWindowDialog.setContentView(view);
        Window window = fullWindowDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog window fills the screen, and the transparent background lets the gravity
        // place the view, by default at the bottom.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(gravity);
        fullWindowDialog.show();
    }

    public void dismissFullWindowDialog() {
        if (fullWindowDialog != null && fullWindowDialog.isShowing()) {
            fullWindowDialog.dismiss();
        }
    }

    public void closeInput() {
        // the window's own view when the activity names no focused view (as under Robolectric)
        View focus = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView().findFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token of the focused view identifies the window whose keyboard is hidden;
            // with no focused view, nothing happens.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public RxPermissions getRxPermissions() {
        // The activity must be a FragmentActivity, or the cast throws; a new RxPermissions is made
        // on each call.
        return new RxPermissions((FragmentActivity) activity);
    }

    /**
     * true once the permission is granted, false when refused.
     */
    public Observable<Boolean> requestPermission(String permission) {
        return getRxPermissions().request(permission);
    }

    public void gotoFloatingWindowSettings() {
        // The "package:" URI opens this app's overlay permission page rather than the list of all
        // apps.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /**
     * Clicks closer together than this many milliseconds count once.
     */
    public long defaultClickEventResponseTime() {
        return 1000;
    }

    /**
     * Closes all three kinds of dialog, each only if it is present.
     */
    void dismissAllDialogs() {
        dismissPGDialog();
        dismissAlertDialog();
        dismissFullWindowDialog();
    }
    /**
     * Listeners are kept for the helper's whole life, and all of them run on each broadcast in the
     * order they were added.
     */
    private final java.util.List<Runnable> securityListeners = new java.util.ArrayList<>();
    private android.content.BroadcastReceiver securityReceiver;

    /**
     * The listener runs each time secure mode goes on or off while the screen lives.
     */
    public void registerSecurityChangedListener(Runnable listener) {
        securityListeners.add(listener);
        // One receiver serves every listener: it is registered with the first listener and reused
        // after that.
        if (securityReceiver == null) {
            securityReceiver = new android.content.BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    for (Runnable r : securityListeners) r.run();
                }
            };
            activity.registerReceiver(securityReceiver,
                    new android.content.IntentFilter(ak.im.BroadcastActions.ACTION_SECURITY_STATUS_CHANGED));
        }
    }

    /**
     * Draws the screen under the status bar (layoutStable keeps the layout as if it were shown).
     */
    public void requestFullScreenAndLayoutStable(boolean layoutStable) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Without LAYOUT_STABLE, the content may shift when the system bars change.
        if (layoutStable) flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * The picture of the security key bound to the user's account; 0 when none is bound.
     */
    public int getUserAKeyImage(ak.im.module.User user) {
        // A null or empty binding id gives 0; any other id gives the ic_akey picture, whatever the
        // id is.
        return user.getBindingID() == null || user.getBindingID().isEmpty() ? 0 : ak.im.R.drawable.ic_akey;
    }

    /**
     * The handler is created with the helper, on the main looper, so work posted from any thread
     * runs on the UI thread.
     */
    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /** Posts work onto the main thread. */
    public android.os.Handler getMainHandler() {
        return mainHandler;
    }
}
