/*
 * Application subclass that starts the shared context, configuration and event-bus listeners once
 * per process and keeps static process-wide state: a weak list of open activities, a count of
 * started activities that drives isInBackground, the open chat's peer and a login flag. Static
 * methods that use sInstance work only after onCreate has run. The count and the list stay right
 * only if every activityStarted has a matching activityStopped and every addActivity a matching
 * removeActivity.
 */
package ak.application;

import ak.event.ToastEventFactory;
import ak.im.AppContext;
import ak.im.R;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ConnectionManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.EventBusUtils;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: keeps the open activities, the app name and whether a login succeeded in this
 * process.
 */
public class AKApplication extends Application {
    private static AKApplication sInstance;
    /**
     * Weak references let a destroyed activity be collected even if it was never removed; the
     * copy-on-write list allows removal while removeActivity iterates over it.
     */
    private static final List<WeakReference<Activity>> activityList = new CopyOnWriteArrayList<>();
    private static boolean appHadLogin;
    private static String sCurrentChatUser;
    /**
     * Started activities minus stopped ones; only activityStarted and activityStopped change it.
     */
    private static int startedActivities;
    /**
     * True while none of the app's screens is visible.
     */
    public static boolean isInBackground = true;
    /** An image is being picked, taken or cropped for the app (the app is not left meanwhile). */
    public static boolean isPickingImage;
    /** Set while another app (the camera) is opened for us, so the main screen may be closed. */
    public static boolean needFinishMainActivity;
    /** Set while the file picker (another app) is open for us. */
    public static boolean isPickingFile;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so the static helpers that read sInstance see this object.
        sInstance = this;
        // Filled first so code run afterwards that calls AppContext.get() gets a context instead
        // of null.
        AppContext.init(this);
        AppConfigManager.init();
        EventBusUtils.register(ConnectionManager.getInstance());
        // Registering this object lets onEventMainThread receive the toast events posted on the
        // bus.
        EventBusUtils.register(this);
        EventBusUtils.register(MessageManager.getInstance());
        MessageManager.getInstance().registerReceiver(this);
    }

    /**
     * Shows a toast that code without a screen asked for.
     */
    public void onEventMainThread(ToastEventFactory.ToastEvent event) {
        Toast.makeText(this, event.text, Toast.LENGTH_SHORT).show();
    }

    public static String getsCurrentChatUser() {
        return sCurrentChatUser;
    }

    /**
     * The JID of the one whose chat is open, or null (new messages from them are not notified).
     */
    public static void setsCurrentChatUser(String user) {
        sCurrentChatUser = user;
    }

    public static void activityStarted() {
        // Pre-increment before the test: with no screen started, 0 becomes 1 and the app is in the
        // foreground.
        isInBackground = ++startedActivities <= 0;
    }

    public static void activityStopped() {
        // From 1 to 0 the app goes to the background; "<= 0" keeps it there if stops ever
        // outnumber starts.
        isInBackground = --startedActivities <= 0;
    }

    public static List<WeakReference<Activity>> getActivityList() {
        return activityList;
    }

    public static void addActivity(Activity activity) {
        activityList.add(new WeakReference<>(activity));
    }

    public static void removeActivity(Activity activity) {
        for (WeakReference<Activity> ref : activityList) {
            // Also drops references whose activity has already been collected, so the list does
            // not fill with empty entries.
            if (ref.get() == null || ref.get() == activity) {
                activityList.remove(ref);
            }
        }
    }

    /**
     * The activity created last among those still open, or null.
     */
    public static Activity getTopActivity() {
        // Walks from the end because addActivity appends, and skips entries that have been
        // collected.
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
        // Reads sInstance, so it throws NullPointerException if called before onCreate.
        return sInstance.getString(R.string.app_name);
    }
    /**
     * Shows the lock (the passcode screen) over whatever is open.
     */
    public static void forceShowLock() {
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, since there is no
        // activity task to join.
        sInstance.startActivity(new android.content.Intent(sInstance, app.ui.activity.settings.PasscodeActivity.class)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The time now as the server counts it.
     */
    public long getRightTime() {
        return ak.im.utils.DateUtil.getRightTime();
    }

    /** The app's own package name (its signature is read under it). */
    public static String getAsimPackageName() {
        return AppContext.get().getPackageName();
    }
}
