package ak.worker;

import ak.application.AKApplication;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ConnectionManager;
import ak.im.utils.EventBusUtils;
import app.smack.DetectResult;

import android.app.Activity;

/**
 * Runs a launch step of the app off the main thread. TYPE_AKEY_LAUNCH logs in with the stored
 * account (when login is asked and nobody is logged in) and tells the screens the result.
 */
public class LauncherTask extends Thread {
    public static final int TYPE_AKEY_LAUNCH = 8;
    private final int type;
    private final boolean login;

    public LauncherTask(Activity activity, int type, boolean isExit, boolean login, boolean withAKey) {
        super("ak-launcher");
        this.type = type;
        this.login = login;
    }

    @Override
    public void run() {
        if (type == TYPE_AKEY_LAUNCH && login && !AKApplication.isAppHadLogin()) {
            AppConfigManager config = AppConfigManager.getInstance();
            if (config.getUsername() == null || config.getPassword() == null || config.getServer() == null) {
                EventBusUtils.sendEvent(new DetectResult(13, null));
                return;
            }
            EventBusUtils.sendEvent(ConnectionManager.getInstance().login(config.getUsername(), config.getPassword()));
        }
    }
}
