/*
 * Runs one launch step per thread, chosen by type. TYPE_LOGOUT always resets the connection, the
 * logged-in flag, the key's security mode and the VoIP logout wish before its isExit branch.
 * TYPE_AKEY_LAUNCH reports through the event bus rather than a return value. The three-argument
 * constructor passes login false, so TYPE_AKEY_LAUNCH started through it does nothing.
 */
package ak.worker;

import ak.application.AKApplication;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ConnectionManager;
import ak.im.utils.ChatUtils;
import ak.im.utils.EventBusUtils;
import app.smack.DetectResult;

import android.app.Activity;

import org.pjsip.pjsua2.app.VoIpManager;

import java.lang.ref.WeakReference;

/**
 * Runs a launch step of the app off the main thread. TYPE_AKEY_LAUNCH logs in with the stored
 * account (when login is asked and nobody is logged in) and tells the screens the result;
 * TYPE_LOGOUT leaves the account.
 */
public class LauncherTask extends Thread {
    public static final int TYPE_AKEY_LAUNCH = 8;
    /** Leaves the account: with isExit the app closes and keeps the stored password, else the
     *  password is forgotten and the launcher asks for a login. */
    public static final int TYPE_LOGOUT = 1;
    private final Activity activity;
    private final int type;
    private final boolean isExit;
    private final boolean login;

    public LauncherTask(Activity activity, int type, boolean isExit, boolean login, boolean withAKey) {
        super("ak-launcher");
        this.activity = activity;
        this.type = type;
        this.isExit = isExit;
        this.login = login;
    }

    public LauncherTask(Activity activity, int type, boolean isExit) {
        this(activity, type, isExit, false, false);
    }

    @Override
    public void run() {
        if (type == TYPE_LOGOUT) {
            ConnectionManager.getInstance().resetConnection();
            AKApplication.setAppHadLogin(false);
            AKeyManager.getInstance().setSecMode(activity, "stop");
            VoIpManager.setIsWantLogout(false);
            if (isExit) {
                // Posted to the UI thread. The weak references let activities that are already
                // collected be skipped.
                activity.runOnUiThread(() -> {
                    for (WeakReference<Activity> ref : AKApplication.getActivityList()) {
                        Activity a = ref.get();
                        if (a != null) {
                            a.finish();
                        }
                    }
                });
            } else {
                AppConfigManager.getInstance().clearPwdInSharedPref();
                ChatUtils.startLauncherActivityIntent(null, activity);
            }
            return;
        }
        // Nothing happens when someone is already logged in, so a second start of this task does
        // not log in again.
        if (type == TYPE_AKEY_LAUNCH && login && !AKApplication.isAppHadLogin()) {
            AppConfigManager config = AppConfigManager.getInstance();
            if (config.getUsername() == null || config.getPassword() == null || config.getServer() == null) {
                // A missing username, password or server ends the attempt with a DetectResult of
                // code 13, and no login is tried.
                EventBusUtils.sendEvent(new DetectResult(13, null));
                return;
            }
            // login() runs on this thread, and whatever it returns is posted as the event the
            // screens receive.
            EventBusUtils.sendEvent(ConnectionManager.getInstance().login(config.getUsername(), config.getPassword()));
        }
    }
}
