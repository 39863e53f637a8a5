package ak.application;

import ak.im.AppContext;
import ak.im.R;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ConnectionManager;
import ak.im.utils.EventBusUtils;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: keeps the open activities, the app name and whether a login succeeded in this
 * process.
 */
public class AKApplication extends Application {
    private static AKApplication sInstance;
    private static final List<WeakReference<Activity>> activityList = new CopyOnWriteArrayList<>();
    private static boolean appHadLogin;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        AppContext.init(this);
        AppConfigManager.init();
        EventBusUtils.register(ConnectionManager.getInstance());
    }

    public static List<WeakReference<Activity>> getActivityList() {
        return activityList;
    }

    public static void addActivity(Activity activity) {
        activityList.add(new WeakReference<>(activity));
    }

    public static void removeActivity(Activity activity) {
        for (WeakReference<Activity> ref : activityList) {
            if (ref.get() == null || ref.get() == activity) {
                activityList.remove(ref);
            }
        }
    }

    /**
     * The activity created last among those still open, or null.
     */
    public static Activity getTopActivity() {
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity activity = activityList.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    public static boolean isAppHadLogin() {
        return appHadLogin;
    }

    public static void setAppHadLogin(boolean hadLogin) {
        appHadLogin = hadLogin;
    }

    public static String getAppName() {
        return sInstance.getString(R.string.app_name);
    }
}
