/*
 * Static helpers for the chat screens. They build and start Intents for chats, profiles, pickers,
 * web pages and system apps. They check text, passwords, phone numbers and whether a message can
 * be forwarded. They turn QR codes, cards, shared intents and browser links into users, groups,
 * channels, bots, servers or messages through RxJava chains. Confirm dialogs delete friends, kick
 * members, change group roles and clear history, doing the work on io threads and reporting back
 * as EventBus toast events. Messages handed to another screen are first put in MessageManager's
 * temporary store and then passed by unique id. The shared static state is limited to a few
 * fields: autoAddFriendSubscriber and pendingStringEvents hold the handler for the latest
 * automatic add-friend or group-join request, connectivityJobScheduler is created lazily by
 * startJobService, and two fields hold the application context.
 */
package ak.im.utils;

import ak.event.ToastEventFactory;
import app.im.ui.activity.GroupInfoActivity;
import app.im.ui.activity.GroupPreviewActivity;
import ak.im.service.AKCoreService;
import java.io.File;
import androidx.core.content.FileProvider;
import android.provider.MediaStore;
import app.im.ui.activity.AttachManageActivity;
import app.im.ui.activity.FolderPreviewActivity;
import ak.im.module.FileItem;
import app.comm.Md5Util;
import java.util.Collections;
import ak.im.sdk.manager.ConnectionManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.BotManager;
import ak.im.module.User;
import ak.im.module.ChannelInfo;
import ak.im.module.BotInfo;
import ak.im.module.Attachment;
import ak.event.EBSendMessage;
import ak.im.AppContext;
import ak.im.R;
import ak.im.module.IQException;
import ak.im.module.ChatMessage;
import ak.im.AppConstant;
import app.im.ui.activity.AddressBookActivity;
import app.im.ui.activity.WorkflowApplyActivity;
import app.im.ui.activity.WorkflowSelectActivity;
import app.ui.view.AppChooserAdapter;
import app.ui.view.OpenFileDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import androidx.core.content.FileProvider;
import java.io.File;
import ak.im.module.Group;
import ak.im.module.TopicParser;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ApprovalManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.uitls.toast.ToastUtil;
import ak.network.RetryInterceptor;
import ak.network.ServerDiscoveryApi;
import ak.rx.BaseObserver;
import ak.view.AKeyDialog;

import app.im.ui.activity.AKeyLauncherActivity;
import app.im.ui.activity.ApprovalNotificationActivity;
import app.im.ui.activity.IBaseActivity;
import app.im.ui.activity.ChatActivity;
import app.im.ui.activity.ChooseEnterpriseActivity;
import app.im.ui.activity.GroupChatActivity;
import app.im.ui.activity.InputPasswordActivity;
import app.im.ui.activity.InputPhoneActivity;
import app.im.ui.activity.InputProfilesActivity;
import app.im.ui.activity.InputSMSCodeActivity;
import app.im.ui.activity.SelectCountryActivity;
import app.im.ui.activity.NewUnStableChatActivity;
import app.im.ui.activity.NotificationListActivity;
import app.im.ui.activity.QRCodeActivity;
import app.im.ui.activity.TipsInputActivity;
import app.im.ui.activity.UserListActivity;
import app.im.ui.activity.SearchActivity;
import app.im.ui.activity.ProfileActivity;
import app.im.ui.activity.UserInfoActivity;
import ak.im.sdk.manager.ConnectionManager;
import org.jivesoftware.smack.XMPPConnection;
import org.pjsip.pjsua2.app.VoIpManager;
import java.util.ArrayList;
import ak.im.module.User;
import android.net.Uri;
import app.smack.DetectResult;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.Manifest;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import app.im.ui.activity.ImageGridViewActivity;
import android.widget.ImageView;

import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.converter.scalars.ScalarsConverterFactory;
import ak.application.AKApplication;
import ak.worker.LauncherTask;
import app.im.ui.activity.ActivitySupport;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import org.pjsip.pjsua2.app.VoIpManager;
import java.lang.ref.WeakReference;
import app.comm.Base64Codec;
import app.im.ui.activity.RecentChatListActivity;
import android.util.SparseArray;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.io.IOException;
import me.jessyan.autosize.AutoSize;
import org.jivesoftware.smack.XMPPConnection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import ak.im.module.AKStrException;
import ak.im.module.IMMessage;
import ak.im.sdk.manager.AvatarManager;
import app.im.task.ImageLoadTask;
import ak.im.uitls.phone.PhoneValidator;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.animation.LinearInterpolator;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import java.net.URL;
import ak.im.sdk.manager.FriendNoticeManager;
import ak.im.sdk.manager.RoleManager;
import app.ui.activity.settings.SystemSettingActivity;
import android.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.im.ui.activity.UnStableInCallScreen;
import org.jivesoftware.smack.packet.Presence;
import ak.event.ChatListRefreshEvent;
import de.greenrobot.event.EventBus;
import ak.event.UserDeletedEvent;
import ak.im.utils.StringUtils;
import ak.im.module.GroupUser;
import android.content.ClipData;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import ak.im.modules.display_name.DisplayNameHelper;
import app.im.ui.activity.ImageActivity;
import app.im.ui.activity.WebViewActivity;
import ak.view.AKeyPGDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.Button;
import app.im.ui.activity.LabelActivity;
import app.im.ui.activity.NewBroadcastActivity;
import app.im.ui.activity.OrganizationEditActivity;
import app.im.ui.activity.VideoPreviewActivity;
import app.im.ui.activity.BurnMsgViewActivity;
import app.im.ui.activity.ImagePreviewActivity;
import app.im.ui.activity.VoterActivity;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import java.io.UnsupportedEncodingException;
import ak.im.module.MessageContent;
import ak.im.module.OperationItem;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import app.im.task.RunOperationTask;
import app.im.ui.activity.ArticleListActivity;
import app.im.ui.activity.BotInfoActivity;
import app.im.ui.activity.BotListActivity;
import app.im.ui.activity.ChannelInfoActivity;
import app.im.ui.activity.ChannelListActivity;
import app.im.ui.activity.FileDownloadActivity;
import app.im.ui.activity.GroupReviewActivity;
import app.im.ui.activity.OrganizationSelectActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.EditText;
import org.json.JSONArray;
import ak.im.module.ThumbnailInfo;
import ak.im.module.ThirdAppInfo;
import app.im.ui.activity.AChatActivity;
import app.im.ui.activity.BaseChatActivity;
import ak.im.module.ResultData;




/**
*
* Chat utils class
*/
/**
 * Static helpers for chat screens. Apart from the constants, the shared state is the two pending
 * observers (autoAddFriendSubscriber, pendingStringEvents), the connectivity job scheduler and the
 * application context.
 */
/**
 * some utils function of chatting activity
 */
public final class ChatUtils {
    /**
     * Display density read once from the system resources at class load. dp2Px multiplies by it
     * and rounds to the nearest pixel.
     */
    private static final float density = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Single Canvas shared by every createBitmapFromView call. Callers lock on it, attach their
     * own bitmap, draw and detach, so two threads never draw into each other's target.
     */
    private static final Canvas sCanvas = new Canvas();
    /**
     * Job id for the connectivity job. cancelConnectivityJobScheduler cancels by this value and
     * getConnectivityJobId hands the same value to the rest of the package, so both sides stay
     * matched.
     */
    private static int connectivityJobId = 55;
    /**
     * Application context captured at class load and used by the dialog and add-friend helpers;
     * addUser refreshes it from AppContext.get() before reading strings.
     */
    static Context context = AppContext.get();
    static String logTag = "AkeyChatUtils";
    /**
     * Pixel sizes derived from dp once at class load. defaultImageSize and minImageHeight are both
     * 100 dp and act as the base width and the minimum height in calculateThumbnailSize and
     * calculateScaledSize. size150Px, size200Px, narrowMaxWidth and largeImageMaxSide are the caps
     * those methods scale to.
     */
    private static final int size150Px = DensityUtils.dip2px(150);
    private static final int size200Px = DensityUtils.dip2px(200);
    private static final int narrowMaxWidth = DensityUtils.dip2px(160);
    private static final int largeImageMaxSide = DensityUtils.dip2px(240);
    private static final int defaultImageSize = DensityUtils.dip2px(100);
    private static final int minImageHeight = DensityUtils.dip2px(100);
    /**
     * Pending handler for an automatic add-friend request. generateAutoAddFriendSub replaces it
     * with a new AutoAddFriendObserver on each call, so a second request drops the handler of the
     * first.
     */
    public static BaseObserver<String> autoAddFriendSubscriber;
    /**
     * Pending handler for an automatic group join, set by setPendingRequest from openOrJoinGroup;
     * each new join request replaces the previous observer.
     */
    public static BaseObserver<String> pendingStringEvents;
    /**
     * Stays null until startJobService fetches the system JobScheduler on API 21 or newer;
     * cancelConnectivityJobScheduler checks for null before using it.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    static JobScheduler connectivityJobScheduler;

    /**
     * Package-private accessor for the shared connectivity job id.
     */
    static int getConnectivityJobId() {
        return connectivityJobId;
    }

    /**
     * Thumbnail box that keeps the image's aspect ratio, with ratio meaning width divided by
     * height. Wide images (ratio above 1) and ordinary ones get a 100 dp width, and the height is
     * derived from it. Images narrower than half their height get a 100 dp height, and the width
     * is derived from it. At density 1: 400x200 gives ratio 2 and 100x50; 300x400 gives 0.75 and
     * 100x133; 100x400 gives 0.25 and 25x100. A zero height makes the ratio infinite, which lands
     * in the first branch with a height of 0.
     */
    public static int[] calculateThumbnailSize(int origWidth, int origHeight) {
        int wid, hei;
        float ratio = origWidth * 1.0f / origHeight;

        if (ratio > 1) {
            wid = defaultImageSize;
            hei = (int) ((wid * 1.0f) / ratio);
        } else if (ratio < 0.5) {
            hei = minImageHeight;
            wid = (int) (ratio * hei);
        } else {
            wid = defaultImageSize;
            hei = (int) ((wid * 1.0f) / ratio);
        }
        return new int[]{wid, hei};
    }

    /**
     * Does nothing below API 21 or when startJobService has not yet created the scheduler;
     * otherwise it cancels only the job registered under connectivityJobId.
     */
    public static void cancelConnectivityJobScheduler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (connectivityJobScheduler != null) {
                connectivityJobScheduler.cancel(connectivityJobId);
            }
        }
    }

	/**
	 * Trims the field text before the emptiness test, so a field holding only spaces counts as
	 * empty. On empty it focuses the field, shows an inline error made of the given label followed
	 * by the can_not_be_empty text, and returns true; callers go on only when it returns false.
	 */
	public static boolean isEmpty(TextView editText, String type)
	{

		if (ResourceUtils.empty(editText.getText().toString().trim()))
		{
			editText.setFocusable(true);
			editText.requestFocus();
			editText.setError(type + AppContext.get().getResources().getString(R.string.can_not_be_empty));
			return true;
		}
		return false;

 }

    /**
     * Opens battery-optimization settings on API 23 and newer; below that it does nothing. When
     * the app is already exempt it shows the general exemption list. Otherwise it asks the system
     * to exempt this package through a package: URI.
     */
    @SuppressLint("BatteryLife")
    public static void checkBatteryOptimizations(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = context.getPackageName();

            if (isIgnoringBatteryOptimizations()) {
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            } else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
            }

            activity.startActivity(intent);
        }
    }

    /**
     * Confirm dialog that starts a LauncherTask to leave the session. The two branches differ on
     * whether a VoIP call is active. With a call, the dialog is dismissed first, only the first
     * activity other than the caller is hidden, and cancel leaves the logout flag untouched.
     * Without a call, every other activity is hidden and cancel resets the logout flag to false.
     * Any exception while building or showing the dialog is printed and swallowed.
     */
    public static void handleExitProgress(final ActivitySupport activitySupport,
                                          final IBaseActivity mAct, final String tip, final boolean isExit) {
        try {
            if (VoIpManager.getInstance().getmCurrentCall() != null) {
                final AKeyDialog akd = new AKeyDialog(activitySupport);
                akd.setTip(tip).setPositiveButton(appContext.getString(R.string.confirm), v -> {
                    akd.dismiss();
                    // The logout flag is raised on VoIpManager before the LauncherTask starts, so
                    // the task runs with the flag already set.
                    VoIpManager.setIsWantLogout(true);
                    List<WeakReference<Activity>> ac = AKApplication.getActivityList();
                    if (ac != null) {
                        // only the first activity other than the current one is hidden here
                        for (WeakReference<Activity> ref : ac) {
                            Activity curA = ref.get();
                            if (curA != activitySupport) {
                                // Hidden activities are made invisible and given a fully
                                // transparent background rather than being finished.
                                curA.getWindow().getDecorView().setVisibility(View.INVISIBLE);
                                curA.getWindow().getDecorView().setBackgroundResource(R.color.transparent_absolute);
                                break;
                            }
                        }
                    }
                    LauncherTask mLauncherTask = new LauncherTask(activitySupport, 1, isExit);
                    mLauncherTask.start();
                    // The exiting progress dialog is shown only when the activity reports
                    // isDestroyOldVersion as false.
                    if (!mAct.isDestroyOldVersion()) {
                        mAct.showPGDialog(appContext.getString(R.string.exiting_mixin));
                    }
                    Logger.i(logTag, "exit with calling ");
                })
                        .setNegativeButton(activitySupport.getString(R.string.cancel), v -> akd.dismiss())
                        .setCanceledOnTouchOutside(true).show();
            } else {
                final AKeyDialog akd = new AKeyDialog(activitySupport);
                akd.setTip(tip).setPositiveButton(activitySupport.getString(R.string.confirm), v -> {
                    VoIpManager.setIsWantLogout(true);
                    List<WeakReference<Activity>> ac = AKApplication.getActivityList();
                    if (ac != null) {
                        for (WeakReference<Activity> ref : ac) {
                            Activity curA = ref.get();
                            if (curA != activitySupport) {
                                curA.getWindow().getDecorView().setVisibility(View.INVISIBLE);
                                curA.getWindow().getDecorView().setBackgroundResource(R.color.transparent_absolute);
                            }
                        }
                    }
                    LauncherTask mLauncherTask = new LauncherTask(activitySupport, 1, isExit);
                    mLauncherTask.start();
                    // In this branch the dialog is dismissed after the task starts, while the
                    // in-call branch dismisses it before doing anything else.
                    akd.dismiss();
                    if (!mAct.isDestroyOldVersion()) {
                        mAct.showPGDialog(appContext.getString(R.string.exiting_mixin));
                    }
                })
                        .setNegativeButton(activitySupport.getString(R.string.cancel), v -> {
                            akd.dismiss();
                            // Backing out clears the logout flag that the positive button would
                            // have set.
                            VoIpManager.setIsWantLogout(false);
                        })
                        .setCanceledOnTouchOutside(true).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Returns false below API 23, where the system has no battery-optimization exemption;
	 * otherwise it asks PowerManager about this package.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean isIgnoringBatteryOptimizations(){
		boolean isIgnoring = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Context baseContext = AppContext.get();
			String packageName = baseContext.getPackageName();
			PowerManager powerManager = (PowerManager) baseContext.getSystemService(Context.POWER_SERVICE);
			isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
		}
		return isIgnoring;
	}

    /**
     * Sets up the connectivity job path. It stops early below API 21 and when the app is not
     * exempt from battery optimization. The JobScheduler is fetched only once and kept in
     * connectivityJobScheduler. Then RECEIVE_BOOT_COMPLETED is requested and the result is handed
     * to BootCompletedPermissionObserver.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void startJobService(IBaseActivity baseActivity) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.w(logTag, "is Android 4.x do not start job scheduler");
            return;
        }

        if (!isIgnoringBatteryOptimizations()) {
            Logger.w(logTag, "not ignore battery optimize cancel job service");
            return;
        }

        if (connectivityJobScheduler == null) {
            connectivityJobScheduler = (JobScheduler) baseActivity.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }

        baseActivity.getRxPermissions().request("android.permission.RECEIVE_BOOT_COMPLETED").subscribe(new BootCompletedPermissionObserver(baseActivity));
    }

    /**
     * True when the FLAG_DEBUGGABLE bit is set in the application's flags, that is, when the
     * installed build allows debugging.
     */
    public static boolean checkIsDebuggableIfNecessary(@NonNull Context context) {
        return (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }


    public static boolean checkIsDebuggerConnectIfNecessary() {
        return Debug.isDebuggerConnected();
    }

    /**
     * Throws IllegalStateException off the main thread; isMainThread is the non-throwing test of
     * the same condition.
     */
    public static void checkMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("should be invoke in main thread");
        }
    }

    /**
     * Snapshot of a view as a bitmap. An ImageView showing a BitmapDrawable returns the drawable's
     * own bitmap instead of a new one, so callers must not recycle it. Other views are drawn into
     * a new ARGB_8888 bitmap of the view's current size, with one retry after an out-of-memory
     * error; null means both allocations failed. The view must already be laid out with a non-zero
     * size.
     */
    public static Bitmap createBitmapFromView(View v) {
        if (v instanceof ImageView) {
            Drawable drawable = ((ImageView) v).getDrawable();
            if ((drawable != null) && (drawable instanceof BitmapDrawable)) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        v.clearFocus();
        Bitmap b = createBitmapSafely(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888, 1);
        if (b != null) {
            synchronized (sCanvas) {
                Canvas c = sCanvas;
                c.setBitmap(b);
                v.draw(c);
                // Detaching the bitmap afterwards keeps the shared canvas from holding a reference
                // to the caller's bitmap.
                c.setBitmap(null);
            }
        }

        return b;
    }

    /**
     * On OutOfMemoryError it calls System.gc() and tries again, counting retryCount down, and
     * returns null once the count reaches 0. With retryCount 1, as createBitmapFromView passes,
     * there are at most two allocation attempts. Other exceptions from Bitmap.createBitmap are not
     * caught.
     */
    public static Bitmap createBitmapSafely(int width, int height,
                                            Bitmap.Config config, int retryCount) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (retryCount > 0) {
                System.gc();
                return createBitmapSafely(width, height, config, retryCount - 1);
            }
            return null;
        }
    }

    /**
     * Second static copy of the application context; most Intent builders below use it as the
     * source for setClass and to read strings.
     */
    static Context appContext = AppContext.get();

    /**
     * Runs three environment checks in order: root, debuggable build, attached debugger. Each hit
     * replaces the previous result, so when several apply the last one wins; a debuggable build
     * with a debugger attached reports 816. Null means no check matched. The hint strings are
     * built from the app_name resource.
     */
    public static DetectResult getEnvironmentDetectResult(Context context) {
        DetectResult result = null;
        boolean rootflag = ChatUtils.checkIsRootIfNecessary();
        String appName = context.getString(R.string.app_name);
        if (rootflag) {
            String rootHint = context.getString(R.string.root_hint, appName);
            result = new DetectResult(814, rootHint);
        }
        boolean isDebuggable = ChatUtils.checkIsDebuggableIfNecessary(context);
        if (isDebuggable) {
            String debugHint = context.getString(R.string.debuggable_hint, appName, appName);
            result = new DetectResult(815, debugHint);
        }
        boolean isDebuggerConnected = ChatUtils.checkIsDebuggerConnectIfNecessary();
        if (isDebuggerConnected) {
            String debuggerHint = context.getString(R.string.debugger_connect_hint, appName, appName);
            result = new DetectResult(816, debuggerHint);
        }
        return result;
    }

    public static boolean checkIsRootIfNecessary() {
        return false;
    }

    /**
     * Builds a one-off Retrofit client for server discovery and returns the discoverServer call
     * for the token. An empty baseUrl returns null rather than an Observable, so callers must
     * check for it. Any RetryInterceptor already on the shared builder is removed and exactly one
     * RetryInterceptor(3) is added, with 5 second connect, read and write timeouts. The scalars
     * converter hands the response body back as a plain String.
     */
    public static Observable<String> discoverServerFromRemote(String baseUrl, String token){
        if (TextUtils.isEmpty(baseUrl)){
            Logger.w(logTag,"base url is empty");
            return null;
        }
        Logger.i(logTag,"will discover server from:"+baseUrl+token);
        OkHttpClient.Builder builder = OkHttpUtil.getOkHttpClientBuilder(baseUrl, AppConfigManager.getInstance().getAccessToken(),false);
        List<Interceptor> interceptors = builder.interceptors();
        Iterator<Interceptor> interceptorIterator = interceptors.iterator();
        // Removal goes through the iterator because the list returned by interceptors() is changed
        // while it is being walked.
        while (interceptorIterator.hasNext()) {
            if(interceptorIterator.next() instanceof RetryInterceptor){
                interceptorIterator.remove();
                Logger.i(logTag,"we remove a retry interceptor");
            }
        }
        builder.addInterceptor(new RetryInterceptor(3));
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000,TimeUnit.MILLISECONDS)
                .writeTimeout(5000,TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();
        ServerDiscoveryApi serviceDiscoveryApi = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ServerDiscoveryApi.class);
        return serviceDiscoveryApi.discoverServer(token);
    }

    /**
     * A null activity is logged and ignored; the purpose extra is set only when a purpose is
     * given.
     */
    public static void startChooseEnterpriseActivity(Activity activity, String purpose) {

        if (null == activity) {
            Logger.w(logTag, "last activity is null");
            return;
        }

        Intent intent = new Intent(activity, ChooseEnterpriseActivity.class);

        if (purpose != null) {
            intent.putExtra("purpose", purpose);
        }

        activity.startActivity(intent);

    }

    /**
     * * start eim input phone activity
     *
     * @param activity activity
     * @param purpose  purpose
     */
    public static void startInputPhoneActivity(IBaseActivity activity, String purpose) {
        // Starts the phone-number entry screen with the purpose extra; like the other input
        // screens it goes through startActivityDefault.
        Intent intent = new Intent(activity.getContext(), InputPhoneActivity.class);
        intent.putExtra("purpose", purpose);
        startActivityDefault(activity.getActivity(), intent);
    }

    /**
     * Calls startActivityForResult with request code -1. A negative code means no result comes
     * back, so this behaves like startActivity from the given activity.
     */
    private static void startActivityDefault(Activity curActivity, Intent intent) {
        startActivityForResultWithCode(curActivity, intent, -1);
    }

	/**
	 * Single place where request codes such as 15, 16, 19 and 25 are passed to
	 * startActivityForResult; the calling activity's onActivityResult tells the screens apart by
	 * these codes.
	 */
	private static void startActivityForResultWithCode(Activity curActivity, Intent intent, int requestCode) {
		curActivity.startActivityForResult(intent, requestCode);
	}

    /**
     * Requests CAMERA. The subscription is tied to the activity's ON_DESTROY through AutoDispose,
     * so getActivity() must be a LifecycleOwner. When granted, it opens QRCodeActivity for result
     * code 13 with no transition animation; a denial is reported through handleStorageDenied.
     */
    public static void startQRCodeScanActivity(IBaseActivity mBase,String purpose) {
        mBase.requestPermission("android.permission.CAMERA").
                as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) mBase.getActivity(), Lifecycle.Event.ON_DESTROY)))
        .subscribe(granted -> {
            if (granted) {
                Intent intent = new Intent();
                intent.setClass(appContext, QRCodeActivity.class);
                intent.putExtra("purpose", purpose);
                mBase.getActivity().startActivityForResult(intent, 13);
                mBase.getActivity().overridePendingTransition(0, 0);
            } else {
                handleStorageDenied(mBase);
            }
        });
    }

	/**
	 * Shows the permission_deny_read_storage toast through the activity.
	 */
	public static void handleStorageDenied(IBaseActivity ac){
		ac.showToast(R.string.permission_deny_read_storage);
	}

    /**
     * Restarts the app at AKeyLauncherActivity in a fresh task. CLEAR_TASK with NEW_TASK removes
     * every activity of the task, and the MAIN action with the LAUNCHER category makes this look
     * like a normal launch. The intent the caller wanted to reach travels inside it as a
     * Parcelable extra.
     */
    public static void startLauncherActivityIntent(Intent intent, Context mContext) {
        Intent getMainIntent = new Intent(mContext, AKeyLauncherActivity.class);
        getMainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getMainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getMainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getMainIntent.setAction(Intent.ACTION_MAIN);
        getMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (intent != null)
            getMainIntent.putExtra("enter_main_activity_purpose_key", intent);
        mContext.startActivity(getMainIntent);
    }

	/**
	 * True when the JID contains "customerservice" anywhere; null or empty gives false. Several
	 * helpers use it to refuse files, deletion and encryption for that account.
	 */
	public static boolean isAKeyAssistant(String jid){
		if(TextUtils.isEmpty(jid))
			return false;
		return jid.contains("customerservice");
	}

    public static final String getBotJid(String name){
        if(name == null){
            Logger.w(logTag,"null bot name");
            return null;
        }
        if(name.contains("@bot.")){
            Logger.w(logTag,"error logic pls check your code:"+name);
            return name;
        }
        return name + "@bot." + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    public static final String getChannelJid(String cname) {
        if (cname == null) {
            Logger.w(logTag, "null channel name");
            return null;
        }
        if (cname.contains("@channel.")) {
            Logger.w(logTag, "error logic pls check your code:" + cname);
            return cname;
        }
        return cname + "@channel." + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    /**
     * start chat activity
     * @param activity last activity
     * @param aimUser aim jid
     * @param msg aim message
     * @param chatType chat type
     */
    public static void startChatActivity(Activity activity, String aimUser, ChatMessage msg, String chatType,String fromPurpose) {
        // Same as the six-argument form with no topic, so the chat opens with CLEAR_TOP instead of
        // a topic extra.
        startChatActivity(activity, aimUser, msg, chatType, null, fromPurpose);
    }

    /**
     * Opens the screen that matches chatType. Group chats require the group to be known to
     * GroupManager. Single and unstable chats require the target to be a contact or the user
     * themself; other targets return silently. Channel and bot targets are cut to the part before
     * '@'. Approval, notification and satellite types open their own screens, and unrecognised
     * types do nothing. A message to carry is stored with MessageManager.addOneMsgIntoTmp and also
     * put in the intent.
     */
    public static void startChatActivity(Activity curActivity,
                                         String aim, ChatMessage chatMessage, String chatType, TopicParser topic, String purpose) {
        if (!("single".equals(chatType) || "unstable".equals(chatType)) ) {
            if ("group".equals(chatType)) {
                // The existence check runs on the simple name derived from the full group name, so
                // an unknown group is logged and nothing opens.
                boolean isExit = GroupManager.getInstance().groupExistsInGroupmanagerBySimplename(GroupManager.getInstance().getSimpleNameByGroupname(aim));
                if (!isExit) {
                    Logger.w(logTag, "group is not exit " + aim);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(appContext, GroupChatActivity.class);
                intent.putExtra("message.prop.chattype", "group");
                intent.putExtra("purpose", purpose);
                intent.putExtra("aim_group", aim);
                if (chatMessage != null) {
                    MessageManager.addOneMsgIntoTmp(chatMessage);
                    intent.putExtra("message.im.key", chatMessage);
                }

				// 若启动聊天窗口，则设置 单容模式的值为 安全模式的值
				intent.putExtra("start_mode_key", AKeyManager.isSecurity());

				// With a topic, its data goes into the intent and no CLEAR_TOP flag is added;
				// without one, CLEAR_TOP reuses an existing chat screen in the task.
				if (topic != null) {
                	intent.putExtra("topic", topic.data);
                }else {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
                curActivity.startActivity(intent);
                curActivity.overridePendingTransition(0, 0);
            } else if ("channel".equals(chatType)) {
                String[] split = aim.split("@");
                startChannelChatActivity(curActivity, split[0], null, purpose);
            } else if ("bot".equals(chatType)) {
                String[] split = aim.split("@");
                startBotChatActivity(curActivity, split[0], null, purpose);
            } else if ("approval_notice".equals(chatType)) {
                startApprovalNotificatinActivity(curActivity);
                ApprovalManager.Companion.getInstance().setWith(aim);
            } else if ("session_type_notification".equals(chatType)) {
                startNotificatinListActivity(curActivity);
            } else if ("session_type_my_satellite".equals(chatType)) {
				startSatelliteChat(curActivity);
			}
        } else { //单聊
            // Targets that are neither contacts nor the current user are dropped silently, for
            // both single and unstable chats.
            if (!ContactManager.getInstance().contactersContainsKey(aim) && !ContactManager.getInstance().isUserMebyJID(aim)) {
                return;
            }
            if ("single".equals(chatType)) {
                Intent intent = new Intent(appContext, ChatActivity.class);
                intent.putExtra("message.prop.chattype", "single")
                .putExtra("purpose", purpose)
                .putExtra("aim_user", aim);
                if (chatMessage != null) {
					MessageManager.addOneMsgIntoTmp(chatMessage);
					intent.putExtra("message.im.key", chatMessage);
                    // A file message aimed at the customer-service account is refused with a toast
                    // and no screen opens; by this point the message is already in the temporary
                    // store.
                    if (isAKeyAssistant(chatMessage.getWith()) && "file".equals(chatMessage.getType())) {
                        EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.file_can_not_sendto_customeservice));
                        return;
                    }
                }
                intent.putExtra("start_mode_key", AKeyManager.isSecurity());
                if (topic != null) {
                    intent.putExtra("topic", topic.data);
                } else {
                	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                curActivity.startActivity(intent);
                curActivity.overridePendingTransition(0, 0);
            } else if ("unstable".equals(chatType)) {
                Intent intent = new Intent();
                intent.setClass(appContext, NewUnStableChatActivity.class);
                intent.putExtra("message.prop.chattype", "unstable");
                // The unstable key comes from UnstableChatManager for the pair (own JID, target).
                // This path uses NEW_TASK with SINGLE_TOP instead of CLEAR_TOP.
                intent.putExtra("unstable.key", UnstableChatManager.getIntance().getUnstableChatOwner(ContactManager.getInstance().getUserMe().getJID(), aim));
                intent.putExtra("aim_user", aim);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                curActivity.startActivity(intent);
                curActivity.overridePendingTransition(0, 0);
            } else {
				Logger.w(logTag, "other chat type");
			}
        }
    }

    /**
     * start channel chat activity
     * @param activity last activity
     * @param aimUser channel id
     * @param msg bot sendMessage
     */
    public static void startChannelChatActivity(Activity activity, String aimUser,ChatMessage msg,String fromPurpose){
        // Channel chats reuse ChatActivity with chat type "channel". File and card messages are
        // refused with a toast before the screen opens; other messages are stored and carried as
        // in the single-chat path.
        Intent intent = new Intent(appContext, ChatActivity.class);
        intent.putExtra("message.prop.chattype", "channel");
        intent.putExtra("aim_user", aimUser);
        if(msg != null) {
            MessageManager.addOneMsgIntoTmp(msg);
            intent.putExtra("message.im.key",msg);
            String type = msg.getType();
            if("file".equals(type) || "card".equals(type)) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.channel_not_support_the_msg)));
                return;
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_mode_key",AKeyManager.isSecurity());
        intent.putExtra("purpose", fromPurpose);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }


    /**
     * start bot chat activity
     * @param activity last activity
     * @param aimUser bot id
     * @param msg bot sendMessage
     */
    public static void startBotChatActivity(Activity activity, String aimUser,ChatMessage msg,String fromPurpose){
        // Bot chats reuse ChatActivity with chat type "bot", and no message type is refused. The
        // screen is started through startActivityDefault, which expects no result.
        Intent intent = new Intent(appContext, ChatActivity.class);
        intent.putExtra("message.prop.chattype", "bot");
        intent.putExtra("aim_user", aimUser);
        if(msg != null) {
            MessageManager.addOneMsgIntoTmp(msg);
            intent.putExtra("message.im.key",msg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_mode_key",AKeyManager.isSecurity());
        intent.putExtra("purpose", fromPurpose);
        startActivityDefault(activity, intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * start approval activity
     *
     * @param activity last activity
     */
    public static void startApprovalNotificatinActivity(Activity activity) {
        // Brings up the approval notification list, reusing an existing instance through
        // CLEAR_TOP, with no transition animation.
        Intent intent = new Intent(appContext, ApprovalNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startNotificatinListActivity(Activity parent){
        // Same pattern as the approval screen, for the general notification list.
        Intent i = new Intent(appContext, NotificationListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        parent.startActivity(i);
        parent.overridePendingTransition(0,0);
    }

	private static void startSatelliteChat(Activity curActivity) {
		// Satellite sessions always open with start_mode_key false, whereas the other chat starts
		// pass AKeyManager.isSecurity().
		Intent intent = new Intent(appContext, ChatActivity.class);
		intent.putExtra("message.prop.chattype", "session_type_my_satellite")
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("start_mode_key", false);
		startActivityDefault(curActivity, intent);
		curActivity.overridePendingTransition(0, 0);
	}

    /**
     * Confirm dialog that clears every message of a group; a null group shows the group_expired
     * toast instead. The dialog ignores outside touches. On OK, the clearing runs through
     * GroupManager.clearScreenWithRx on an io thread. ClearScreenObserver is notified on io too,
     * since both subscribeOn and observeOn use io.
     */
    public static void destroyGroupAllMsgs(IBaseActivity activity, Group g) {
        if(g == null) {
            Logger.w(logTag,"group "+g+" is not exist; ");
            showToast(activity.getContext().getString(R.string.group_expired));
            return;
        }
        AKeyDialog dlg = new AKeyDialog(activity.getContext());
        dlg.setTitle(activity.getContext().getString(R.string.destroy_group_all_messages));
        dlg.setMessage(activity.getContext().getString(R.string.destroy_group_all_messages_dialog_message));
        dlg.setCanceledOnTouchOutside(false).
                setPositiveButton(activity.getContext().getString(R.string.ok), (v) -> {
                    dlg.dismiss();
                    GroupManager.getInstance().clearScreenWithRx(g.getSimpleName()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).
                            subscribe(new ClearScreenObserver(g));

                })
                .setNegativeButton(activity.getContext().getString(R.string.cancel), (v) -> {
                    dlg.dismiss();
                });
        dlg.show();
    }

    /**
     * show toast message by app context
     *
     * @param msgId msgId
     */
    public static void showToast(int msgId) {
        // Resolves the string id with the application context, then shows it like the String
        // overload.
        showToast(appContext.getString(msgId));
    }

	public static void showToast(String message) {
		// Short toast through ToastUtil with the application context, so it works without an
		// activity.
		ToastUtil.showToast(appContext, message, Toast.LENGTH_SHORT);
	}

    /**
     * True only with an XMPP connection that exists and is authenticated. Otherwise it toasts
     * server-unavailable followed by the wait hint and returns false. Other helpers use it as a
     * guard before network work.
     */
    public static boolean checkIsConnected() {
        Context context = AppContext.get();
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if (conn != null && conn.isAuthenticated())
            return true;
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.message_server_unavailable))
                .append(context.getString(R.string.apoint))
                .append(context.getString(R.string.eidt_wait));
        showToast(sb.toString());
        return false;
    }

    /**
     * "C-S-M-P" is the permission-granted sentinel that callers compare against; any other return
     * value is a reason to show the user. Group and single chats are judged by their managers from
     * the local part of the target JID. Channel and bot chats are always allowed. Any other chat
     * type yields "not-supported-chat type", which callers treat as a refusal.
     */
    public static final String checkSendMessagePermission(String to, String chatType, String myUserName, String resourceName) {
        if ("group".equals(chatType)) {
            return GroupManager.checkSendGroupMessage(to.split("@")[0], myUserName);
        } else if ("single".equals(chatType)) {
            return ContactManager.checkSendSingleMessage(to.split("@")[0], myUserName, resourceName);
        } else if ("channel".equals(chatType)) {
            return "C-S-M-P";
        }else if ("bot".equals(chatType)) {
            return "C-S-M-P";
        }
        return "not-supported-chat type";
    }

    /**
     * When asked, it first checks whether the message with this id was deleted locally and returns
     * the localized deleted text if so. Otherwise the result is that of
     * checkSendMessagePermission.
     */
    public static final String checkSendPermissionAndChatMessageExist(String with, String chatType, String userName, String resourceName, String id, boolean checkLocalMsgExist) {
        String result = null;
        if (checkLocalMsgExist) {
            boolean localDeleted = MessageManager.getInstance().isChatMessageDeleted(id);
            if (localDeleted) {
                return ResourceUtils.getStrByResId(R.string.msg_is_deleted_or_remote_destroied);
            }
        }
        if (result == null) {
            result = ChatUtils.checkSendMessagePermission(with, chatType, userName, resourceName);
        }
        return result;
    }

    /**
     * Returns the text to send, or null when there is nothing to send (null, empty or only
     * whitespace). The text is trimmed. When TopicParser.findTopic finds a topic whose trimmed
     * length equals the whole trimmed text, one trailing space is added. Example: "  abc  " with a
     * found topic "abc" gives "abc "; with no topic it gives "abc".
     */
    public static String checkTextBeforeSend(String text) {
        String result = null;
        if (!TextUtils.isEmpty(text)) {
            if (TextUtils.isEmpty(text.trim())) {
                result = null;
            } else {
                String topic = TopicParser.findTopic(text);
                if (topic != null) {
                    if ((text.trim().length() == topic.trim().length())) {
                        text = text.trim() + " ";
                    } else {
                        text = text.trim();
                    }
                } else {
                    text = text.trim();
                }
                result = text;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Checks that the local file behind a media message is usable before an operation, returning
     * false and optionally posting a toast. opId 5, which beforeTransmitDoCheck uses, switches the
     * hint from need_download_before_forward to src_file_loss_hint. Video and audio need a valid
     * source path. Files must be allowed, have a source URI, not be a received file still marked
     * undownload, and exist on disk. Image messages and all other types pass.
     */
    public static boolean beforeOpCheckMessageAttach(ChatMessage chatMsg, boolean sendHint,boolean allowSendFile, int opId) {
        String type = chatMsg.getType();
        boolean valid = true;
        int fwdFailMsgId = R.string.need_download_before_forward;
        if (opId == 5) {

            fwdFailMsgId = R.string.src_file_loss_hint;
        }

        if ("video".equals(type)) {
            String videoPath = chatMsg.getAttachment().getSrcUri();
            if (!FileUtils.checkPathValid(videoPath)) {
                if (sendHint)
                    EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(fwdFailMsgId));
                valid = false;
            }
        } else if ("image".equals(type)) {
            Attachment att = chatMsg.getAttachment();
            // Messages with antiShot 1 are checked against their original URI and key instead of
            // the regular ones.
            String srcUri = chatMsg.getAttachment().getAntiShot() == 1?chatMsg.getAttachment().getOriginUri():chatMsg.getAttachment().getSrcUri();
            String key = chatMsg.getAttachment().getAntiShot() ==1 ? chatMsg.getAttachment().getOriginKey():chatMsg.getAttachment().getKey();
            if (!FileUtils.checkPathValid(srcUri)) {
                // When the stored path is gone, the image is looked for in the conversation's
                // image folder under the name derived from its key. If it is found there, the
                // attachment's source URI is rewritten to that path, a change the caller can see.
                String imagePath = FileUtils.getImagePathByWith(chatMsg.getWith()) + AvatarPathUtils.getLocalSrcImageNameByKey(key);
                if (FileUtils.checkPathValid(imagePath)) {
                    att.setSrcUri(imagePath);
                } else {
                    valid = true;
                }
            }
        } else if ("file".equals(type)) {
            Logger.i(logTag, "mForwardMsg CHAT_FILE");
            //转发文件时需确保本地文件存在
            //直接检查文件是否存在
            if(!allowSendFile){
                valid = false;
                Logger.w(logTag,"forbidden send file");
                if (sendHint) {
                    EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.forbidden_send_file));
                }
            }
            else {
                String fileUri = chatMsg.getAttachment().getSrcUri();
                if (fileUri == null || fileUri.length() == 0) {
                    valid = false;
                    if (sendHint) {
                        EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(fwdFailMsgId));
                    }
                    return valid;
                }
                //如果是接收到的文件，并且文件还未下载
                if ("recv_message".equals(chatMsg.getDir()) && "undownload".equals(chatMsg.getAttachment().getFileStatus())) {
                    valid = false;
                    if (sendHint) {
                        EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(fwdFailMsgId));
                    }
                    return valid;
                }

                if (!FileUtils.checkPathValid(fileUri)) {
                    valid = false;
                    if (sendHint) {
                        EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(fwdFailMsgId));
                    }
                    return valid;
                }
            }

        } else if ("audio".equals(type)) {
            String audioPath = chatMsg.getAttachment().getSrcUri();
            if (!FileUtils.checkPathValid(audioPath)) {
                valid = false;
                if (sendHint) {
                    EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(fwdFailMsgId));
                }
            }
        }
        return valid;
    }

	/**暂存要转发的消息，并打开转发目标选择界面*/
	public static void prepareTransmitMsg(ChatMessage msg,Activity ac ){
		// A null message or activity is logged and ignored. The message goes into MessageManager's
		// temporary store and only its unique id is passed in the intent, so the picker reads the
		// message back from that store.
		if(msg==null || ac==null){
			Logger.w(logTag,"msg is is null or base is null:"+msg);
			return;
		}
		Intent intent = new Intent(ac,RecentChatListActivity.class);
		intent.putExtra("purpose", "dHJhbnNtaXQtbmV3LW1zZw==");
		MessageManager.addOneMsgIntoTmp(msg);
		intent.putExtra("message.im.key",msg.getUniqueId());
		ac.startActivity(intent);
	}

    /**
     * Copies the message's attachment into the app's save folder on an io thread and reports the
     * resulting path to SaveAttachmentObserver on the main thread.
     */
    public static void saveAsMsgAttachment(ChatMessage message) {

        Observable.create(e -> {
            try {
                String targetPath = FileUtils.saveAttachToAkeychatFolder(message);
                e.onNext(targetPath);
                e.onComplete();
            }catch (Exception exc){
                exc.printStackTrace();
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SaveAttachmentObserver(message));
    }

    /**
     * Saves a copy of a message into the user's own conversation. A progress dialog is shown
     * first, then the work runs on io. AKCloudMsgMapper transforms the input. A clone of the
     * original is then rebuilt as a single-chat message from and to the current user, saved,
     * posted as EBSendMessage and recorded in the collect map. The main-thread subscriber only
     * closes the progress dialog. The early returns for a failed clone or a missing video still
     * emit the mapped message, so the dialog closes on those paths too.
     */
    public static void transmitToAKCloud(ChatMessage msg,IBaseActivity baseActivity2) {
        if (baseActivity2 != null) {
            baseActivity2.showPGDialog(null, ResourceUtils.getStrByResId(R.string.please_wait), true);
        }
        Observable.just(msg)
                .map(new AKCloudMsgMapper())
                .map(mappedMsg -> {
                    ChatMessage newMessage;
                    try {
                        newMessage = (ChatMessage) msg.clone();
                    } catch (CloneNotSupportedException e) {
                        EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.unkown_error)));
                        return mappedMsg;
                    }
                    String type = msg.getType();
                    Attachment attachment = msg.getAttachment();
                    if (attachment != null && "video".equals(type) && !FileUtils.checkPathValid(attachment.getSrcUri())) {
                        EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.pls_check_video_first)));
                        return mappedMsg;
                    }
                    // Media copies get a localized placeholder text as content (video, file, voice
                    // or picture); other types keep their content.
                    if ("video".equals(type)) {
                        newMessage.setContent(ResourceUtils.getStrByResId(R.string.you_send_a_video));
                    } else if ("file".equals(type)) {
                        newMessage.setContent(ResourceUtils.getStrByResId(R.string.you_send_a_file));
                    } else if ("audio".equals(type)) {
                        newMessage.setContent(ResourceUtils.getStrByResId(R.string.you_send_a_voice));
                    } else if ("image".equals(type)) {
                        newMessage.setContent(ResourceUtils.getStrByResId(R.string.you_send_a_picture));
                    }
                    // Every field that tied the copy to its source conversation is reset: status,
                    // sender, target, chat type, direction, reply, attention, mentions, sequence
                    // number and receipt state.
                    newMessage.setStatus("inprogress");
                    newMessage.setFrom(ContactManager.getInstance().getUserMe().getJID());
                    newMessage.setWith(ContactManager.getInstance().getUserMe().getJID());
                    newMessage.setChatType("single");
                    newMessage.setDir("send_message");
                    newMessage.setReplyInfo(null);
                    newMessage.setmAttention(null);
                    newMessage.setmBeAtJidsList(null);
                    newMessage.setmSeqNO(-1L);
                    newMessage.setReadStatus("message_default_receipt");
                    // Encryption is decided for a single chat with the user themself, so the own
                    // account's binding id and security mode decide it.
                    boolean needEncryption = needEncryption("single", newMessage.getWith());
                    newMessage.setSecurity(needEncryption ? "encryption" : "plain");
                    MessageManager.setSecurity(newMessage, needEncryption);
                    // The time comes from DateUtil.getRightTime rather than the device clock, and
                    // the same value fills both the display time and the timestamp string.
                    long rightTime = DateUtil.getRightTime();
                    newMessage.setTime(DateUtil.getDate(rightTime));
                    newMessage.setTimestamp(rightTime + "");

                    if ("text".equals(type)) {
                        newMessage.setAttachment(null);
                    }
                    // Reference fields are cleared and a fresh unique id is generated so the copy
                    // stands alone; its id field then takes the value returned by saveIMMessage.
                    clearRefInfo(newMessage);
                    newMessage.setUniqueId(ResourceUtils.genMessageUniqueId());
                    newMessage.setId(MessageManager.getInstance().saveIMMessage(newMessage) + "");
                    EventBusUtils.sendEvent(new EBSendMessage(newMessage));

                    // The collect map uses the new unique id as both key and value, marking this
                    // message as a saved copy.
                    MessageManager.getInstance().getCollectMsg().put(newMessage.getUniqueId(), newMessage.getUniqueId());

                    return newMessage;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (baseActivity2 != null) {
                        baseActivity2.cancelPGDialog();
                    }
                });
    }

	/**
	 * Decides whether a message to `with` is sent encrypted; empty arguments give false. Groups
	 * follow AKeyManager.isSecurity(), and channels and bots are never encrypted. Every other type
	 * is treated as a single chat: the local part picks the current user or a contact, and an
	 * unknown user gives false. Encryption then needs the user not to be the customer-service
	 * account, a non-empty binding id, and security mode on. Example: "alice@host" with a bound
	 * contact alice and security on gives true.
	 */
	public static boolean needEncryption(String chatTypeTag, String with){
		if(TextUtils.isEmpty(chatTypeTag) || TextUtils.isEmpty(with)){
			Logger.w(logTag,"illegal params,chat type:"+chatTypeTag+",with:"+with);
			return false;
		}
		boolean security;
		if("group".equals(chatTypeTag)){
			security = AKeyManager.isSecurity();
		}else if("channel".equals(chatTypeTag)){
			return false;
		}else if("bot".equals(chatTypeTag)){
			return false;
		}else{
			String name = with.split("@")[0];
			User contacterByUserName;
			if(AppConfigManager.getInstance().getUsername().equals(name))
				contacterByUserName=ContactManager.getInstance().getUserMe();
			else
				contacterByUserName = ContactManager.getInstance().getContacterByUserName(name);
			if(contacterByUserName == null){
				Logger.w(logTag,"get user is null,name:"+name+",with:"+with);
				return false;
			}
			String bid = contacterByUserName.getBindingID();
			security = !isAKeyAssistant(contacterByUserName.getJID()) && !TextUtils.isEmpty(bid) && AKeyManager.isSecurity();
		}
		return security;
	}

    /**
     * Drops the reference uid, source, body and message type from the attachment, so a forwarded
     * copy no longer points at the message it quoted or merged. Messages without an attachment are
     * left as they are.
     */
    public static void clearRefInfo(ChatMessage forward) {
        if (forward == null) {
            Logger.w(logTag, "msg is null");
            return;
        }
        Attachment at = forward.getAttachment();
        if (at == null)
            return;
        at.setRefUid(null);
        //clear merge attachment info
        at.setRefSrc(null);
        at.setRefBody(null);
        at.setRefMsgType(null);

    }

    /**
     * Shows a progress dialog, then decodes the QR code in the image file on io. The payload is
     * resolved through flatRecognisedQRCodeData, and the result goes to a UGCHandleObserver on the
     * main thread, not in add-friend mode.
     */
    static public void recogniseQRCode(String filePath, IBaseActivity baseActivity, Activity att) {
        baseActivity.showPGDialog(null, ResourceUtils.getStrByResId(R.string.recognising_qr__code));
        QRCodeUtils.recognizeQRCode(filePath)
        .flatMap(data -> flatRecognisedQRCodeData(data))
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(ChatUtils.generateUGCHandleSubscriber(baseActivity,att,false,null));
    }

    /**
     * Turns raw QR text into the object it names. Text that is not JSON becomes a RuntimeException
     * carrying the error_qr_code_type string, delivered as onError. A "ver" value of 2 means the
     * real payload sits in "bi": it is decoded from hex to text, then from Base64 to a JSON string
     * that replaces the outer object. Any other version is used as it is, and an unreadable "ver"
     * counts as 1. The object then goes to handleQRCodeData.
     */
    public static Observable<Object> flatRecognisedQRCodeData(String originalCode){

        return Observable.just(originalCode).map((s) -> {
            try {
                return JSON.parseObject(s);
            }catch (JSONException e){
                throw new RuntimeException(ResourceUtils.getStrByResId(R.string.error_qr_code_type));
            }
        }).flatMap((data) -> {
            int verInfo = 1;
            try {
                verInfo = data.getIntValue("ver");
            }catch (Exception ex){
                ex.printStackTrace();
                verInfo = 1;
            }
            if(verInfo == 2){
                String eqrCodeBase64Hex = data.getString("bi");
                String eqrCodeBase64Str = StringUtils.hexToString(eqrCodeBase64Hex);
                String eqrCodeStr = null;
                try {
                    eqrCodeStr = new String(Base64Codec.decode(eqrCodeBase64Str.getBytes("utf-8")));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Logger.i(logTag,"get qrcode all info:"+data.toString());
                Logger.i(logTag,"get qrcode to-base64:"+eqrCodeBase64Str);
                Logger.i(logTag,"get qrcode to-str:"+eqrCodeStr);
                data = JSON.parseObject(eqrCodeStr);
            }
           return handleQRCodeData(data);
        });
    }

    /**
     * Factory for the observer that acts on a resolved QR or card result; isAddFriend and typeInfo
     * are passed through to it.
     */
    public static Observer<java.lang.Object> generateUGCHandleSubscriber(IBaseActivity activity, Activity cusView, boolean isAddFriend, String typeInfo){
        return new UGCHandleObserver(activity,cusView,isAddFriend,typeInfo);
    }

	/**
	 * Resolves a QR JSON object as a single-item Observable. The item is a User, Group,
	 * ChannelInfo or BotInfo, the JSON itself for "url", or a discovered server; every failure is
	 * an onError. The contact and group lookups are plain calls on the calling thread, which in
	 * this file's chains is an io thread after subscribeOn. The "name" field is read for every
	 * type.
	 */
	public static Observable<Object> handleQRCodeData(JSONObject jo){
		String type;
		String info;
		try {
			Logger.i(logTag,"scan qrcode result:"+jo.toString());
			type = jo.getString("type");
			info = jo.getString("info");
		} catch (Exception e) {
			e.printStackTrace();
			return Observable.create(emitter -> emitter.onError(new Exception("illegal qrcode data")));
		}
		String name;
		try {
			name = jo.getString("name");
		} catch (Exception e) {
			Logger.w(logTag,"no user name");
			return Observable.create(emitter -> emitter.onError(new Exception("no user name")));
		}
		// User lookup order: a local contact by name, then a stranger fetched by name, then a
		// server query by the info field. A user found outside the contacts is added to memory as
		// a stranger before it is emitted.
		if("userinfo".equals(type)){
			User user = null;
			if(name != null){
				User contact = ContactManager.getInstance().getContacterByUserName(name);
				if(contact != null){
					return Observable.create(emitter -> {
						emitter.onNext(contact);
						emitter.onComplete();
					});
				}
				user = ContactManager.getInstance().getOneStrangerFormServer(name);
			}
			if(user == null && info != null){
				user = ContactManager.getInstance().queryUserFromServer(info);
			}
			if(user == null){
				return Observable.create(emitter -> emitter.onError(new Exception("user not found")));
			}
			String userName = user.getName();
			if(!ContactManager.getInstance().contactersContainsKey(userName)){
				ContactManager.getInstance().addOneStrangerIntoRam(user);
			}
			User foundUser = user;
			return Observable.create(emitter -> {
				emitter.onNext(foundUser);
				emitter.onComplete();
			});
		}
		if("groupinfo".equals(type)){
			Group group = GroupManager.getInstance().getGroupBySimpleName(name);
			if(group != null){
				return Observable.create(emitter -> {
					emitter.onNext(group);
					emitter.onComplete();
				});
			}
			// The server is queried only with an effective connection. Without one, or when the
			// result is neither a SparseArray nor a String, control reaches the final "unknown
			// qrcode type" error.
			if(ConnectionManager.Companion.getInstance().isEffective()){
				Object result = GroupManager.getInstance().queryStrangeGroupFromServer(name);
				if(result instanceof SparseArray){
					// The SparseArray is keyed by the hashCode of the group name's part before
					// '@'.
					Group strangeGroup = (Group) ((SparseArray) result).get(name.split("@")[0].hashCode());
					if(strangeGroup != null){
						return Observable.create(emitter -> {
							emitter.onNext(strangeGroup);
							emitter.onComplete();
						});
					}
					return Observable.create(emitter -> emitter.onError(new Exception("group not found")));
				}
				if(result instanceof String){
					// the server answered with an error description
					return Observable.create(emitter -> emitter.onError(new Exception((String) result)));
				}
			}
		}else{
			if("channelinfo".equals(type)){
				// Channels and bots are searched on the server by inner id. Only an entry whose
				// name equals the QR name exactly is emitted; otherwise the map throws and the
				// Observable ends in an error.
				return ChannelManager.getSingleton()
						.searchChannelFromServer(name, Akeychat.ChannelQueryRequestType.ChannelInnerIdType)
						.map(list -> {
							for(ChannelInfo channel : list){
								if(name.equals(channel.name)){
									return channel;
								}
							}
							throw new Exception("channel not found");
						});
			}
			if("botinfo".equals(type)){
				return BotManager.getSingleton()
						.searchBotFromServer(name, Akeychat.BotQueryRequestType.BotInnerIdType)
						.map(list -> {
							for(BotInfo bot : list){
								if(name.equals(bot.name)){
									return bot;
								}
							}
							throw new Exception("bot not found");
						});
			}
			if("url".equals(type)){
				return Observable.create(emitter -> {
					emitter.onNext(jo);
					emitter.onComplete();
				});
			}
			if("server".equals(type)){
				// Server codes start discovery with both flags false and cast the server to Object
				// so that every branch returns the same type.
				return AppConfigManager.getInstance().startDiscover(name,false,false).map(server -> (Object) server);
			}
		}
		return Observable.create(emitter -> emitter.onError(new Exception("unknown qrcode type")));
	}

    /**
     * * start eim input password
     *
     * @param activity activity
     * @param purpose  purpose
     */
    public static void startInputPasswordActivity(IBaseActivity activity, String purpose) {
        // Password entry screen, started with the purpose extra through startActivityDefault.
        Intent intent = new Intent(activity.getContext(), InputPasswordActivity.class);
        intent.putExtra("purpose", purpose);
        startActivityDefault(activity.getActivity(), intent);
    }

    /**
     * * start eim input profiles activity
     *
     * @param activity activity
     * @param purpose  purpose
     */
    public static void startInputProfilesActivity(IBaseActivity activity, String purpose) {
        // Profile entry screen, started the same way as the other input screens.
        Intent intent = new Intent(activity.getContext(), InputProfilesActivity.class);
        intent.putExtra("purpose", purpose);
        startActivityDefault(activity.getActivity(), intent);
    }

    /**
     * * start eim input sms activity
     *
     * @param activity activity
     * @param purpose  purpose
     */
    public static void startInputSMSCodeActivity(IBaseActivity activity, String purpose) {
        // SMS code entry screen, started the same way as the other input screens.
        Intent intent = new Intent(activity.getContext(), InputSMSCodeActivity.class);
        intent.putExtra("purpose", purpose);
        startActivityDefault(activity.getActivity(), intent);
    }

	/**
	 * Only the exact string "86" counts; "+86" or "0086" return false.
	 */
	public static boolean isChina(String countryCode){
		return "86".equals(countryCode);
	}

	/**
	 * Logs the message, then one warning line per stack frame in class.method(file:line) form,
	 * under a tag that names the current thread.
	 */
	public static void logException(Throwable throwable){
		Logger.w(logTag,"error message is "+throwable.getMessage());
		StackTraceElement[] stackTrace = throwable.getStackTrace();
		if(stackTrace!=null){
			for(StackTraceElement ste:stackTrace){

				Logger.w("thread:"+Thread.currentThread().getName(),ste.getClassName()+"."+ste.getMethodName()+"("+ste.getFileName()+":"+ste.getLineNumber()+")");
			}
		}
	}

    /**
     * For country code "86" the number is returned unchanged. For other codes an empty number
     * gives "", and anything else becomes "00" + code + number; for example "44" and "12345" give
     * "004412345". getDisplayPhone expects this form for non-China numbers.
     */
    public static String getWholePhone(String cc, String num) {
        return isChina(cc) ? num : TextUtils.isEmpty(num) ? "" : "00" + cc + num;
    }

    public static void startSelectCountry(Activity parent) {
        // Country picker for result code 25.
        startActivityForResultWithCode(parent, new Intent(parent, SelectCountryActivity.class), 25);
    }

    /**
     * Opens the add-friend tip input for the user's JID with result code 50; the intent is built
     * from the static context.
     */
    public static void addFriend(User user, Activity activity) {

        String  jid = user.getJID();
        Intent intent = new Intent();
        intent.setClass(context, TipsInputActivity.class);
        intent.putExtra("aim_user", jid);
        activity.startActivityForResult(intent,50);
    }

    /**
     * Stores a new AutoAddFriendObserver as the pending add-friend handler, replacing any earlier
     * one.
     */
    public static void generateAutoAddFriendSub(String toUidErr, boolean needVerify, boolean isBiz, IBaseActivity ac){
        autoAddFriendSubscriber = new AutoAddFriendObserver(ac,isBiz,toUidErr,needVerify);
    }

    public static void startCallPhone(IBaseActivity activity, String phoneNumber) {
        //open the dialer with the number
        Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
        /* set the new task flag */
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Goes through startActivityDefault, so the dialer is started from the activity with no
        // result expected.
        startActivityDefault(activity.getActivity(), phoneIntent);
    }

    public static void startSendSMS(Activity mActivity, String to, String sms_body) {
        // Opens the SMS app addressed to `to` through an smsto: URI; the body is prefilled only
        // when one is given.
        Uri smsToUri = Uri.parse("smsto:" + to);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);

        if (!TextUtils.isEmpty(sms_body)) {
            intent.putExtra("sms_body", sms_body);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

	/**检查连接状态，若已连接，则走语音或视频通话流程*/
	public static void prepareAVCall(Activity activity,String name,boolean bVideo,boolean conference){
		// Does nothing when the XMPP connection is not authenticated (checkIsConnected also shows
		// a toast). A conference starts at once with a one-name list and no group. Otherwise the
		// user picks a contact first through selectUserForAVCall.
		if(!checkIsConnected()){
			return;
		}
		if(conference){
			ArrayList<String> nameList=new ArrayList<>();
			nameList.add(name);
			VoIpManager.getInstance().launchAVConference(nameList,null,bVideo,conference);
		}else{
			selectUserForAVCall(activity,name,bVideo);
		}
	}

    /**
     * start chat activity for set up voip call
     *
     * @param baseActivity base activity
     * @param aimId        JID
     * @param isVideo      is video call
     */
    public static void selectUserForAVCall(Activity baseActivity, String aimId, boolean isVideo) {
        // UserListActivity in voip_call mode; the target goes in the aim_group extra, together
        // with whether video is wanted.
        Intent intent = new Intent(baseActivity, UserListActivity.class);
        intent.putExtra("purpose", "voip_call");
        intent.putExtra("aim_group", aimId);
        intent.putExtra("is_video", isVideo);

        baseActivity.startActivity(intent);
    }

    public static void startSearchActivity(Activity activity,String searchType, boolean isClassify, String hint){
        // Search screen with type, classify flag and hint, opened without a transition animation;
        // the three-argument overload further down leaves out the hint.
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("search_type",searchType);
        intent.putExtra("EXTRA_IS_CLASSIFY",isClassify);
        intent.putExtra("EXTRA_SEARCH_HINT", hint);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startUserInfoActivity(Activity parent,String userJID){
        // The current user's own JID opens ProfileActivity and any other JID opens
        // UserInfoActivity. A null parent or an empty JID is logged and ignored.
        if(parent != null && !TextUtils.isEmpty(userJID)) {
            if(ContactManager.getInstance().isUserMebyJID(userJID)){
                parent.startActivity(new Intent(parent, ProfileActivity.class));
            } else {
                Intent userInfoIntent = new Intent(parent, UserInfoActivity.class);
                userInfoIntent.putExtra("aim_user", userJID);
                userInfoIntent.setClass(appContext, UserInfoActivity.class);
                parent.startActivity(userInfoIntent);
            }
        } else {
            Logger.w(logTag, "illegal params:" + userJID);
        }
    }

    public static void startSelectUserActivity(IBaseActivity baseActivity2, ArrayList<String> exclude, boolean radioMode) {
        // Address book in select_any_users mode, with the selection cleared and the given users
        // excluded, for result code 16, which the other user pickers in this file share.
        Intent intent = new Intent();
        intent.setClass(appContext, AddressBookActivity.class);
        intent.putExtra("purpose", "select_any_users");
        intent.putExtra("radioMode", radioMode);
        intent.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER",true);
        intent.putStringArrayListExtra("forbidden_list", exclude);
        startActivityForResultWithCode(baseActivity2.getActivity(), intent, 16);
    }

    public static void startWorkflowApplyActivity(String purpose, Activity parent) {
        // Workflow application screen with the purpose extra, no result expected.
        Intent intent = new Intent(appContext,WorkflowApplyActivity.class);
        intent.putExtra("purpose", purpose);
        startActivityDefault(parent, intent);
    }

    public static void startWorkflowSelectActivity(String workflowModelId, String workflowGroupId,
                                                   Activity src) {
        // Workflow selection for result code 15, keyed by model id and group id.
        Intent intent = new Intent(appContext,WorkflowSelectActivity.class);
        intent.putExtra(AppConstant.WORKFLOW_MODEL_ID, workflowModelId);
        intent.putExtra(AppConstant.WORKFLOW_GROUP_ID, workflowGroupId);
        startActivityForResultWithCode(src, intent, 15);
    }

    public static void startTargetActivityForOpenFile(Activity mContext, String extensionName, Uri fileUri,
                                                      ResolveInfo resolveInfo) {
        // Opens the file in one specific app. The component comes from the chosen ResolveInfo, and
        // the MIME type travels in the extensionName argument. The read grant is needed because
        // the URI may be a FileProvider content URI.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category." + "DEFAULT");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//必须要添加
        ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName,
                resolveInfo.activityInfo.name);
        intent.setComponent(componentName);
        intent.setDataAndType(fileUri, extensionName);
        mContext.startActivity(intent);
    }

	public static void openFile(Activity context, String url) {
		// Opens a local file with a MIME type derived from its path and no message context.
		openFile(context, url, null);
	}

	public static void openFile(Activity context, String url, String type) {
		openFile(context, url, null, type);
	}

	public static void openFile(Activity ac, String src, ChatMessage msg, String type){
		if(!FileUtils.isFileExist(src)){
			EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.file_unex)));
			return;
		}
		File file = new File(src);
		Uri uri = getUriByFileProvider(ac,file);

		Intent openFileIntent = new Intent();
		openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		openFileIntent.setAction(Intent.ACTION_VIEW);

		if(TextUtils.isEmpty(type)){
			type = FileUtils.getMIMEType(src);
		}
		if("*/*".equals(type) && msg!=null){
			String messageType = msg.getType();
			if("image".equals(messageType)){
				type = "image/*";
			}else if("video".equals(messageType)){
				type = "video/*";
			}
		}
		Logger.i(logTag,"openFile Type:"+type+",src:"+src+","+uri.getEncodedPath());
		openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		openFileIntent.setDataAndType(uri, type);

		List<ResolveInfo> apps = null;
		try{
			apps = ac.getApplicationContext().getPackageManager().queryIntentActivities(openFileIntent, PackageManager.MATCH_ALL);
		}catch (Exception e){
			e.printStackTrace();
		}
		//若无程序能够处理，则尝试用系统默认方式启动
		if(apps==null || apps.size()==0){
			try {
				ac.startActivity(openFileIntent);
			} catch (ActivityNotFoundException e) {
				EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.file_cannotopen)));
			}
			return;
		}
		Context context = ac.getApplicationContext();

		ResolveInfo selectedIntent = null;
		//判断是否已经设置了此mime的应用程序和动作
		String simpleData = AppConfigManager.getInstance().getSelectOpenFileAppInfo(type);

		//若有选择记录
		if(!TextUtils.isEmpty(simpleData)){
			// The saved record is JSON with "pkg" and "isAlways". When the saved app is no longer
			// among the matches, the code falls through to the chooser dialog without a
			// preselection.
			JSONObject jo = JSON.parseObject(simpleData);
			String savedApp = jo.getString("pkg");
			boolean always = jo.getBoolean("isAlways");
			if(!always) {
				for (ResolveInfo oneApp : apps) {
					if (oneApp.activityInfo.packageName.equals(savedApp)) {
						selectedIntent = oneApp;
						break;
					}
				}
			}else{
				//默认动作，直接选择已有的选择应用程序
				for (ResolveInfo oneApp : apps) {
					if (oneApp.activityInfo.packageName.equals(savedApp)) {
						startTargetActivityForOpenFile(ac,type,uri,oneApp);
						return;
					}
				}
			}

		}
		AppChooserAdapter adapter=new AppChooserAdapter(context,apps);
		adapter.setSelectedApp(selectedIntent);
		OpenFileDialog dialog = new OpenFileDialog(ac);
		dialog.setUri(uri);
		dialog.setType(type);
		dialog.setmAdapter(adapter);
		dialog.show();
	}

    public static Uri getUriByFileProvider(Context context, File file) {
        if (file == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
        else return Uri.fromFile(file);
    }

    public static void crop(Uri imageUri, Uri outputUri, Activity activity) {
        // Asks an external cropper for a square 250x250 JPEG written to outputUri rather than
        // returned as data, with result code 5. The CROP action is not part of the platform, so a
        // missing cropper throws on start; that is caught and the can_t_use_crop toast is shown.
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            Logger.i(logTag, "check package name:" + activity.getPackageName());
            intent.setDataAndType(imageUri, "image/*");
            //支持用临时权限打开一个conetn提供者
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 250);
            intent.putExtra("outputY", 250);
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG);
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            activity.startActivityForResult(intent, 5);
        } catch (Exception e) {
            // 在未安装图片编辑时，会出现异常
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.can_t_use_crop));
            e.printStackTrace();
        }
    }

    public static void watchSpecialAttentionMsg(Activity parent, String groupJID) {
        // Opens the group chat in special-attention mode, reusing an existing chat screen through
        // CLEAR_TOP; null arguments are only logged.
        if (groupJID != null && parent != null) {
            Intent intent = new Intent();
            intent.setClass(parent, GroupChatActivity.class);
            intent.putExtra("message.prop.chattype", "group");
            intent.putExtra("aim_group", groupJID);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("watch_special_attention_key", "spec_attn_on");
            intent.putExtra("start_mode_key", AKeyManager.isSecurity());
            parent.startActivity(intent);
        } else {
            Logger.w(logTag, "user is null,watch failed.");
        }
    }

    public static void destroyGroup(String fromIdentifyGroup) {
            // The group's messages are hidden before the group itself is destroyed through
            // GroupManager.
            MessageManager.getInstance().hideAllMessagesByGroup(fromIdentifyGroup);
            GroupManager.getInstance().destroyOneGroup(fromIdentifyGroup);
    }

    public static void handleCopyGroupClick(Group g, final IBaseActivity mAct) {
        // Shows the copying progress dialog unless the activity is already destroyed. It then asks
        // GroupManager to copy the group under the "create" action on io, and CopyGroupObserver
        // gets the result on the main thread.
        CopyGroupObserver createGroupObserver = new CopyGroupObserver();
        if (!mAct.isDestroyed())
            mAct.showPGDialog(null, appContext.getString(R.string.copying_mixin), false, true);
        GroupManager.getInstance().copyOneGroupWithRx(g.getName(), "create")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(createGroupObserver);
    }

    /**
     * start cloud drive activity
     * @param activity base activity
     * @param purpose purpose
     * @param with JID
     * @param directoryId directoryId
     * @param needFlag need flag
     */
    public static void startCloudDriverActivity(IBaseActivity activity,String purpose,String with,long directoryId,boolean needFlag){
        // The directory id is sent only for the "ak_cloud_check" purpose, and flag 2 only when
        // needFlag is set.
        Intent intent = new Intent(activity.getContext(), AttachManageActivity.class);
        intent.putExtra("purpose", purpose);
        intent.putExtra("with", with);
        if("ak_cloud_check".equals(purpose)){
            intent.putExtra("directory_id", directoryId);
        }

        if(needFlag)intent.putExtra("flag", 2);
        startActivityDefault(activity.getActivity(),intent);
    }

    /**
     * start service
     *
     * @param context Context
     */
    public static void startAKCoreService(Context context) {
        // Starts AKCoreService with launch mode key.check.self. Exceptions from startService, such
        // as the IllegalStateException that newer Android versions throw for a start from the
        // background, are printed and ignored.
        Intent it = new Intent(context, AKCoreService.class);
        it.putExtra("launch-mode", "key.check.self");
        try {
            context.startService(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * * start groupInfoOrActivityPreviewActivity
     *
     * @param lastActivity last activity
     * @param aimGroupId   group jid
     */
    public static void startGroupInfoOrGroupPreviewActivity(Activity lastActivity, String aimGroupId) {
        // Known groups open GroupInfoActivity and unknown ones open GroupPreviewActivity; both get
        // the id in aim_group. A null activity or an empty id is logged and ignored.
        if (lastActivity == null || TextUtils.isEmpty(aimGroupId)) {
            Logger.w(logTag, "illegal params:" + aimGroupId);
            return;
        }

        Intent intent = new Intent();

        if (!GroupManager.getInstance().isGroupExist(aimGroupId)) {
            intent.setClass(lastActivity, GroupPreviewActivity.class);
            intent.putExtra("aim_group", aimGroupId);
        } else {
            intent.setClass(lastActivity, GroupInfoActivity.class);
            intent.putExtra("aim_group", aimGroupId);
        }

        lastActivity.startActivity(intent);
    }

    /**
     * Tells the user why a request failed.
     */
    public static void handleIQException(IQException ie) {
        // Maps the status code to an offline, server error, timeout or unknown error text and
        // posts it as a toast event.
        int er_code = ie.status_code;
        String show_str;
        if (er_code == IQException.OFFLINE) {
            show_str = ResourceUtils.getStrByResId(R.string.offline_pls_try_later);
        } else if (er_code == IQException.SERVER_INTERNAL_ERR) {
            show_str = ResourceUtils.getStrByResId(R.string.server_internal_error);
        } else if (er_code == IQException.TIMEOUT) {
            show_str = ResourceUtils.getStrByResId(R.string.op_timeout);
        } else show_str = ResourceUtils.getStrByResId(R.string.unknow_error);
        EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(show_str));
    }

    public static String getUnzipFolderPath(ChatMessage m) {
        // Extraction folder of a message: the conversation's file folder plus the MD5 of the
        // message's unique id, so each archive message gets its own folder.
        String path = FileUtils.getFilePathByWith(m.getWith());
        return path += Md5Util.MD5Encode(m.getUniqueId());
    }

	public static ArrayList<FileItem> listFolderItem(ChatMessage msg){
		// Lists the contents of the message's extraction folder.
		String folder=getUnzipFolderPath(msg);
		return listFolderItem(folder,msg);
	}

    /**
     * start folder preview activity
     *
     * @param activity     base activity
     * @param messageId    message id
     * @param compressPath local path
     */
    public static void startFolderPreviewActivity(IBaseActivity activity, String messageId, String compressPath) {
        // Folder preview screen for a message id and a local folder path, no result expected.
        Intent intent = new Intent(activity.getContext(), FolderPreviewActivity.class);
        intent.putExtra("message.im.key", messageId);
        intent.putExtra("folder_key", compressPath);
        startActivityDefault(activity.getActivity(), intent);
    }

    public static int unzipFolderArchive(ChatMessage msg) {
        // Unpacks the message's archive into its extraction folder. An existing folder is deleted
        // first so that entries from an earlier run do not mix in. Returns 0 on success and -1
        // when unzipping throws IOException.
        Attachment att = msg.getAttachment();

        try {
            String targetPath = getUnzipFolderPath(msg);
            if (FileUtils.checkPathValid(targetPath))
                FileUtils.deleteFile(targetPath);
            ZipUtils.unZipFile(att.getSrcUri(), targetPath);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /** 列出压缩包中的文件和文件夹列表，尽量采用同步加载策略
     * @param folderPath  文件夹路径
     * @param chatMessage 属于哪一个聊天消息
     * @return 结果数组
     */
    public static ArrayList<FileItem> listFolderItem(String folderPath, ChatMessage chatMessage) {
        // Lists only the immediate children of the folder, not nested content. Directories come
        // first and then files, each group sorted by the lowercased pinyin of its name; "__MACOSX"
        // and hidden entries are skipped. Example: "b.txt", "docs" and "a.txt" yield docs, a.txt,
        // b.txt. An invalid path yields an empty list.
        ArrayList<FileItem> result = new ArrayList<FileItem>();
        ArrayList<FileItem> folderItemList = new ArrayList<FileItem>(); // 存储文件夹
        ArrayList<FileItem> fileItemList = new ArrayList<FileItem>(); // 存储文件
        File file = null;
        FileItem item = null;
        if (FileUtils.checkPathValid(folderPath)) {
            File[] fileList = new File(folderPath).listFiles();
            for (int i = 0; i < fileList.length; i++) {
                file = fileList[i];
                boolean isDirectory = file.isDirectory();
                if ("__MACOSX".equals(file.getName()) || file.isHidden()) { // mac系统生成的__MACOSX目录和隐藏文件，用户端不需要看到
                    Logger.w(logTag, "we skip this file:" + file.getName());
                    continue;
                }
                // Each item records the message's sender as its owner, plus the size, modification
                // time and absolute path.
                item = new FileItem(isDirectory, FileUtils.getFileType(file.getName(), isDirectory), file.length(), file.lastModified(), chatMessage.getFrom(), file.getAbsolutePath());
                item.setPinyin(PinyinUtil.getPingYin(file.getName()).toLowerCase());
                if (isDirectory) {
                    folderItemList.add(item);
                } else {
                    fileItemList.add(item);
                }
            }
            Collections.sort(folderItemList, (lhs, rhs) -> {
                String lhsPinyin = lhs.getPinyin();
                String rhsPinyin = rhs.getPinyin();
                return lhsPinyin.compareTo(rhsPinyin);
            });

            Collections.sort(fileItemList, (lhs, rhs) -> {
                String lhsPinyin = lhs.getPinyin();
                String rhsPinyin = rhs.getPinyin();
                return lhsPinyin.compareTo(rhsPinyin);
            });

            result.addAll(folderItemList);
            result.addAll(fileItemList);
        }
        return result;
    }

    public static String getDownloadUrl(String k) {
        // Full http or https URLs pass through; anything else is treated as a storage key and
        // turned into a URL by FileUtils. A null key prints a stack trace and returns null.
        if (k == null) {
            new Exception("pls-check-your-code-for-null-ku").printStackTrace();
            return null;
        }
        return k.startsWith("http://") || k.startsWith("https://") ? k : FileUtils.getDownloadUrlByKey(k);
    }

	public static void hideTitleAfterImageClick(View titleView, View bottomView, Activity activity){
		// Slides the title bar up and the bottom bar down; fill-after keeps both off screen once
		// the animation ends.
		new AnimationBuilder(titleView.getContext(), R.anim.translate_up).setInterpolator(new LinearInterpolator()).setFillAfter(true)
				.startAnimation(titleView);
		new AnimationBuilder(bottomView.getContext(), R.anim.translate_down_btn).setInterpolator(new LinearInterpolator()).setFillAfter(true)
				.startAnimation(bottomView);
	}

    public static void displayTitleAfterImageClick(View topView, View bottomView, final Activity imageBrowserView, final
    int notify_height, final
    int imageGalleryTab, int initBgColor) {
        // topView gets translate_down_current and bottomView gets translate_up_current_btn. Fill-after
        // keeps each view at its end position.
        AnimationBuilder topAnimation = new AnimationBuilder(
                topView.getContext(), R.anim.translate_down_current);
        topAnimation.setInterpolator(new LinearInterpolator())
                .setFillAfter(true).startAnimation(topView);

        AnimationBuilder bottomAnimation = new AnimationBuilder(
                bottomView
                        .getContext(), R.anim.translate_up_current_btn);
        bottomAnimation.setInterpolator(new LinearInterpolator())
                .setFillAfter(true).startAnimation(bottomView);
    }

    @SuppressLint("CheckResult")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void startSelectImageActivity(IBaseActivity baseActivity2, String purpose) {
        // A null activity is logged and ignored. Otherwise it requests WRITE_EXTERNAL_STORAGE and,
        // if granted, opens ImageGridViewActivity for result code 17 with an optional purpose; a
        // denial shows the storage toast.
        if (baseActivity2 == null) {
            Logger.w(logTag, "i-base is null do not start select image activity");
            return;
        }

        baseActivity2.getRxPermissions().request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                Intent intent = new Intent(baseActivity2.getContext(), ImageGridViewActivity.class);
                if(!TextUtils.isEmpty(purpose))
                    intent.putExtra("purpose",purpose);
                baseActivity2.getActivity().startActivityForResult(intent, 17);
            } else {
                handleStorageDenied(baseActivity2);
            }
        });
    }
	public static boolean isNeedVerifyCertificate(URL url){
		// A null URL needs no verification. Otherwise the host alone is checked with the URL's
		// protocol, so an https URL to an IPv4 host gives false.
		if(url==null)
			return false;
		return isNeedVerifyCertificate(url.getHost(),url.getProtocol());
	}
	public static void handleQRCode(String r,IBaseActivity ac){
		// Same chain as recogniseQRCode, but starting from QR text that is already decoded; the
		// result goes to a UGCHandleObserver for the activity.
		ac.showPGDialog(null, ResourceUtils.getStrByResId(R.string.recognising_qr__code));
		Observable.just(r)
				.flatMap(ChatUtils::flatRecognisedQRCodeData)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(ChatUtils.generateUGCHandleSubscriber
						(ac,ac.getActivity(),false,null));
	}


	public static void handleSelectAppForOpenFile( ResolveInfo app, String mime, boolean bAlways){
		// Remembers the app chosen for a MIME type as JSON with "pkg" and "isAlways", the record
		// that openFile reads back.
		JSONObject jo=new JSONObject();
		jo.put("pkg",app.activityInfo.packageName);
		jo.put("isAlways",bAlways);
		AppConfigManager.getInstance().updateSimpleData(mime,jo.toJSONString());

	}
	public static void handleSelectUsers(final IBaseActivity ac, final Intent intent, final ChatMessage msg){
		// Checks on io whether the message was deleted. SelectUsersConsumer on the main thread
		// gets either the deleted text or the "C-S-M-P" sentinel.
		Observable.just(msg).map(new Function<ChatMessage, String>() {
			@Override
			public String apply(ChatMessage cm) throws Exception {
				boolean deleted=MessageManager.getInstance().isChatMessageDeleted(cm.getUniqueId());
				if(deleted)
					return ResourceUtils.getStrByResId(R.string.msg_is_deleted_or_remote_destroied);
				return "C-S-M-P";
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SelectUsersConsumer(ac,intent,msg));
	}

	public static boolean isKnownType(String type){
		// True for the six QR types that handleQRCodeData resolves: userinfo, groupinfo,
		// channelinfo, botinfo, url and server. The non-short-circuit | evaluates every
		// comparison, which changes nothing since each is a plain equals.
		boolean known = "userinfo".equals(type) | "groupinfo".equals(type) | "channelinfo".equals(type) | "botinfo".equals(type)
				| "url".equals(type);
		return "server".equals(type) | known;
	}
	public static boolean isPackageInstalled(String packageName, PackageManager packageManager){
		// True only when the package is installed and enabled; an unknown package gives false.
		try {
			return packageManager.getApplicationInfo(packageName, 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	public static boolean isWifiNetwork(){
		// False when there is no active network; otherwise it compares the active network's type
		// with TYPE_WIFI.
		NetworkInfo networkInfo = ((ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if(networkInfo == null){
			Logger.w(logTag,"network info is null");
			return false;
		}
		return ConnectivityManager.TYPE_WIFI == networkInfo.getType();
	}

	public static int judgeFileSize(Uri uri){
		// Resolves the URI to a file path and applies the path rules of judgeFileSize.
		String path = FileUtils.getPath(AppContext.get(),uri);
		return judgeFileSize(path);
	}
	public static void loadChatMessageBitmap(ChatMessage currentMsg, ImageView iv, Bitmap bitmapToSet, boolean isRefMsg, boolean bSmallPic,int[] thumbWH){
		// An image that is not a small picture first resizes the ImageView to thumbWH. A cached
		// local file is displayed through AvatarManager and the method returns. Otherwise the
		// placeholder bitmap is shown and an ImageLoadTask is started for the message.
		String localPath = AvatarManager.getInstance().getCachedPath(currentMsg.getUniqueId(),isRefMsg);
		if(!bSmallPic){
			AvatarManager.getInstance().refreshImageViewWH(iv,currentMsg,thumbWH);
		}
		if (!TextUtils.isEmpty(localPath)){
			AvatarManager.getInstance().displayChatMessageImage(localPath,R.color.image_loading,iv,currentMsg,thumbWH,isRefMsg);
			Logger.w(logTag,"load image from cached local path:"+currentMsg.hashCode()+",id:"+currentMsg.getUniqueId());
			return;
		}
		ImageLoadTask task = new ImageLoadTask(bSmallPic);
		iv.setImageBitmap(bitmapToSet);
		task.setCurrentMsg(currentMsg);
		task.setIsRefMsg(isRefMsg);
		task.setWH(thumbWH);
		task.execute();
	}
	public static void loadBitmap(ChatMessage currentMsg, ImageView iv, Bitmap bitmapToSet, boolean bSmallPic, int[] thumbWH){
		// Convenience form for a message that is not a reference message.
		loadChatMessageBitmap(currentMsg,iv,bitmapToSet,false,bSmallPic,thumbWH);
	}
	public static Observable<Bitmap> loadBitmapWithRx(String localPath){
		// Cold Observable: the file is read only when subscribed, on whatever thread subscribes.
		// RxJava 2 does not accept a null item, so a failed read surfaces as an error.
		return Observable.create(new ObservableOnSubscribe<Bitmap>() {
			@Override
			public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
				Bitmap bitmap = FileUtils.readBitmapFromLocalFile(localPath);
				emitter.onNext(bitmap);
				emitter.onComplete();
			}
		});
	}
	public static Attachment loadRefAttachment(Attachment attachment){
		// Rebuilds the quoted attachment stored in refBody. The quoting attachment's message head
		// is always copied over. Its uid, source and message type fill the parsed attachment's
		// fields only where those are empty. Returns null when the input is null, the body is
		// empty or parsing gives null.
		Attachment refAttachment = null;
		if(attachment == null){
			Logger.w(logTag,"attachment is null");
			return null;
		}
		String refBody = attachment.getRefBody();
		if(!ResourceUtils.isEmptyString(refBody)){
			refAttachment = Attachment.loads(refBody);
			if(refAttachment != null){
				refAttachment.setRefMsgHead(attachment.getRefMsgHead());
				if(TextUtils.isEmpty(refAttachment.getRefUid())){
					refAttachment.setRefUid(attachment.getRefUid());
				}
				if(TextUtils.isEmpty(refAttachment.getRefSrc())){
					refAttachment.setRefSrc(attachment.getRefSrc());
				}
				if(TextUtils.isEmpty(refAttachment.getRefMsgType())){
					refAttachment.setRefMsgType(attachment.getRefMsgType());
				}
			}
		}
		return refAttachment;
	}
	public static boolean isMobileNumber(TextView editText)
	{
		// All whitespace is removed before validation, so "123 4567 8901" is checked as
		// "12345678901". On failure the field gets focus and shows an inline format error.
		String valueToString = editText.getText().toString().replaceAll("\\s*", "");
		boolean bIsMobileNumber = PhoneValidator.isMobileNumber(valueToString);

		if (!bIsMobileNumber)
		{
			editText.setFocusable(true);
			editText.requestFocus();
			editText.setError(AppContext.get().getResources().getString(R.string.phone_number_form_error));
			return false;
		}
		return true;

	}
	public static boolean isCountryMobileNumber(TextView editText)
	{
		// Same as isMobileNumber, but validates through PhoneValidator.isCountryMobileNumber and
		// reads the error text with the view's context.
		String valueToString = editText.getText().toString().replaceAll("\\s*", "");
		boolean bIsMobileNumber = PhoneValidator.isCountryMobileNumber(valueToString);

		if (!bIsMobileNumber)
		{
			editText.setFocusable(true);
			editText.requestFocus();
			editText.setError(editText.getContext().getResources().getString(R.string.phone_number_form_error));
			return false;
		}
		return true;

	}
	public static void logRXException(Throwable throwable){
		// Logs every throwable; only an AKStrException also shows its des text to the user.
		logException(throwable);
		if(throwable instanceof AKStrException){
			AKStrException e=(AKStrException)throwable;
			EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(e.des));
		}

	}
	public static String parseOuterActionData(Intent intent){
		// Decodes the "ak-data" extra: spaces are stripped, the hex is turned into text, and that
		// text is Base64-decoded into the returned string. An empty extra or a decode failure
		// returns null.
		String ak=intent.getStringExtra("ak-data");
		if(TextUtils.isEmpty(ak)){
			Logger.w(logTag,"ak-data is empty do not continue");
			return null;
		}
		Logger.i(logTag,"check data:"+ ak);
		ak=ak.replaceAll(" ","");
		String hex= StringUtils.hexToString(ak);
		String decompressData=null;
		try {
			decompressData=new String(Base64Codec.decode(hex.getBytes("utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decompressData;
	}

	public static void prepareTransmitArticle(IMMessage.ArticleMsgInfo article, Activity ac){
		// Forwards an article. The article object itself travels in the intent rather than through
		// the temporary message store.
		if(article==null || ac==null){
			Logger.w(logTag,"article or base is null:"+article);
			return;
		}
		Intent intent = new Intent(ac,RecentChatListActivity.class);
		intent.putExtra("purpose","dHJhbnNtaXQtYQ==");
		intent.putExtra("a-m-k",article);
		ac.startActivity(intent);
	}

	/**
	 * 选择图片
	 */
	public static void pickImage(Activity ac) {
		// Sets AKApplication.isPickingImage before leaving for the system picker, then starts
		// ACTION_PICK for images with result code 3.
		if(ac == null){
			Logger.w(logTag, "activity is null");
			return;
		}
		AKApplication.isPickingImage = true;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		ac.startActivityForResult(intent, 3);
	}
	public static String prepareImageFileBeforeSend(String file){
		// Files under the external SD card root are copied into the global cache under the same
		// name, and the cache path is returned. Files elsewhere are returned unchanged, and so is
		// the original path when the copy fails. When no SD root is known the prefix is "", which
		// every path starts with, so every file is copied.
		String sdCardDirectory = FileUtils.getExternalSDCardRootDirectory();
		if(file.startsWith(sdCardDirectory == null ? "" : sdCardDirectory)){
			File f = new File(file);
			String tempFileName = FileUtils.getGlobalCachePath() + f.getName();
			// copy into the cache folder unless the file already is there
			if(!file.equals(tempFileName)){
				try {
					FileUtils.copyFile(f, tempFileName);
				} catch (IOException e) {
					e.printStackTrace();
					return file;
				}
			}
			file = tempFileName;
		}
		return file;
	}
	public static boolean isOutsideSend(String targetJid){
		// handleOutsideIntent passes an intent MIME type here. A string with a non-empty part on
		// each side of a '/', such as "image/png", counts, as does the literal "outside_send";
		// "text" alone gives false.
		return !TextUtils.isEmpty(targetJid)
				&& (targetJid.matches("(.)+/(.)+") || "outside_send".equals(targetJid));
	}
	public static boolean muteAudioFocus(Context context, boolean bMute) {
		// Muting requests transient audio focus on the music stream, and unmuting abandons focus.
		// Returns true only when the system answers AUDIOFOCUS_REQUEST_GRANTED; a null context
		// gives false.
		boolean bool = false;
		if (context == null)
		{
			Logger.d("ANDROID_LAB", "context is null.");
			return bool;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (bMute){
			int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
				bool = true;
			}
		} else {
			int result = audioManager.abandonAudioFocus(null);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			{
				bool = true;
			}
		}
		Logger.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + bool);
		return bool;
	}
	public static boolean isMainThread(){
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	public static boolean needSpeakerMode(SensorEvent sensorEvent, float maxRange) {
		// Reads the first proximity value. Outside the maxRange 4 special case, any positive
		// reading selects the speaker. Examples: maxRange 5 with reading 5 gives true, reading 0
		// gives false, and maxRange 4 with reading 3 gives false even though it is positive.
		float mDistance = sensorEvent.values[0];
		//maxRange 为 4 时，按 7（远）和 3（近）两个固定值判断
		if(maxRange == 4.0f && mDistance == 7.0f){
			return true;
		}else if(maxRange == 4.0f && mDistance == 3){
			return false;
		} else if (mDistance > 0.0f ) {
			return true;
		}
		return false;
	}

	public static boolean isNeedVerifyCertificate(String http) {
        return isNeedVerifyCertificate(http, http.split(":")[0]);
    }

    public static boolean isNeedVerifyCertificate(String http, String scheme) {
        if (!"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        if (TextUtils.isEmpty(http)) {
            return false;
        }
        boolean isHostIp = http.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b");
        return !isHostIp; // 如果是ip则不验证
    }

    /**
     * 判断发送的附件大小
     */
    public static int judgeFileSize(String absolutePath) {
        // Returns 1 for an empty path, 3 for a zero-length file, and 0 otherwise. A file that does
        // not exist also returns 3, since File.length() gives 0 for it. handleJudgeFileSizeResult
        // turns 1, 2 and 3 into toasts.
        if (TextUtils.isEmpty(absolutePath)) {
            return 1;
        }
        File file = new File(absolutePath);
        long size = file.length();
        if (size == 0) {
            return 3;
        }

        // 先判断一下这个文件是否超限，超限则不允许发送

        if (size > Long.MAX_VALUE) {
            Logger.w(logTag, "send media file " + absolutePath +
                ", size " + file.length() + " out of limit.");
            EventBusUtils.sendEvent(ResourceUtils.getStrByResId(R.string.file_size_over_limit));
            return 2;
        }
        return 0;
    }

    public static void addFriendFromShareInfo(){
        // Acts once on the QR share info saved earlier: it is cleared from AppConfigManager before
        // any check, so a later call finds nothing. Expired codes, with an expiry other than -1
        // that has passed, show a toast. The share user must be name@domain with a non-empty name
        // and a domain equal, ignoring case, to the current XMPP domain. The user themself and
        // existing contacts are skipped. Others are fetched and handled by role result: 1 starts
        // an automatic add with a pending observer, 2 subscribes at once, and 3 is only logged.
        Akeychat.QRCodeShareInfo qrCodeShareInfo = AppConfigManager.getInstance().getLastQrCodeShareInfo();
        if(qrCodeShareInfo==null){
            return;
        }
        /*
            consume the share info
         */
        AppConfigManager.getInstance().setLastQrCodeShareInfo(null);


        long now = DateUtil.getRightTime();
        if (qrCodeShareInfo.getExpiredtime() != -1 && (now > qrCodeShareInfo.getExpiredtime())) {
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.invite_code_expired));
            return;
        }
        if(!qrCodeShareInfo.hasShareuser()){
            Logger.w(logTag,"has not shareuser");
            return;
        }
        String shareUser = qrCodeShareInfo.getShareuser();
        int index = shareUser.indexOf("@");
        if(index<=0){
            Logger.w(logTag,"invalid shareuser");
            return;
        }
        String userName = shareUser.substring(0,index);
        String domain = shareUser.substring(index+1);
        if(!AppConfigManager.getInstance().getServer().getXmppDomain().equalsIgnoreCase(domain)){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.other_server_invite_code));
            return;
        }
        if(ContactManager.getInstance().isUserMebyJID(shareUser)){
            Logger.d(logTag,userName+" is me");
            return;
        }
        //if it is my friend,ignore it
        User tmpUser = ContactManager.getInstance().getContacterByUserName(userName);
        if(tmpUser!=null){
            Logger.d(logTag,tmpUser+" is my friend");
            return;
        }

        try {
            User remoteUser = ContactManager.getInstance().getOneStrangerFormServer(userName);
            if(remoteUser==null){
                Logger.w(logTag,"the username "+userName+" is not exist");
                return;
            }
            int result = RoleManager.getInstance().getRoleResult(remoteUser.getUser_role_id());
            switch (result) {
                case 1:
                    ContactManager.getInstance().requestAutoAddFriend(remoteUser.getPhone(), remoteUser.getName(), "username");
                    generateAutoAddFriendSub(remoteUser.getName(), false, true, null);
                    ContactManager.getInstance().checkRequestAddFriend();
                    break;
                case 2:
                    ContactManager.getInstance().createSubscriber(remoteUser.getJID(),remoteUser.getDisplayName(),"");
                    EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.add_new_user));
                    break;
                case 3:
                    Logger.e(logTag, "QR auto add friend failed ,forbidden");
                    break;
            }
        } catch (Exception e) {
          logException(e);
        }
    }

    public static int addUser(User user, String tips, boolean isStranger) {
        // Sends a subscription with the tips text. Strangers get a success toast; for others, the
        // add-friend notice tips are updated. On failure it returns -1, shows a failure toast and,
        // for strangers, removes their notice; success returns 0.
        context = AppContext.get();
        int result = 0;
        try {
            ContactManager.getInstance().createSubscriber(user.getJID(),user.getDisplayName(), tips);
            if(isStranger)
                showToast(context.getString(R.string.add_new_user));
            else {
                FriendNoticeManager.getInstance().updateAddFriendNoticeTips(user.getJID(), tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
            showToast(context.getString(R.string.add_new_user_failure));
            if((isStranger))
                FriendNoticeManager.getInstance().delNoticeByWith(user.getJID());
        }
        return result;
    }


    public static boolean beforeTransmitDoCheck(ChatMessage chatMessage,boolean showHint,boolean allowSendFile){
        // Decides whether a message can be forwarded; null is refused. Burn-after-read messages
        // pass only when the user sent them. Votes, reviews, call records, tips, screenshots and
        // red-pocket messages are refused. Article messages are refused when any non-null entry is
        // marked invalid. The rest go through beforeOpCheckMessageAttach with opId 5. Every
        // refusal can post the same not-supported toast.
        if(chatMessage==null)
            return false;
        if("burn_after_read".equals(chatMessage.getDestroy())&&(!"send_message".equals(chatMessage.getDir()))) {
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        String msgType =  chatMessage.getType();
        if("muc_vote".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("muc_review".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("sip_call".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("voip_call".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("call".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("ak_call".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }

        if("tips".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("screenshot".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("redpocket".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("tips_redpocket".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("articles".equals(msgType)){
            ArrayList<IMMessage.ArticleMsgInfo> infos =chatMessage.getArticlesInfo();
            if(infos!=null&&infos.size()>0){
                for(IMMessage.ArticleMsgInfo info : infos){
                    if((info!=null)&&!info.valid){
                        if (showHint) {
                            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
                        }
                        return false;
                    }
                }
            }
        }
        return beforeOpCheckMessageAttach(chatMessage,showHint,allowSendFile, 5);
    }

    public static Observable<String>cacheWebViewBitmap(Bitmap bitmap,String mimetype){
        // Writes the bitmap into the global cache, named by the bitmap's hashCode. The extension
        // is the MIME type after its first six characters, so "image/png" gives "png"; no type
        // gives "jpg".
        return Observable.just(bitmap).map(bit -> {
            String ext = "jpg";
            if(!TextUtils.isEmpty(mimetype)){
                ext = mimetype.substring(6);
            }
            long bitmapId = bit.hashCode();
            String path = FileUtils.getGlobalCachePath()+bitmapId+"."+ext;
            AvatarPathUtils.saveImage(bit,path);
            return path;
        });
    }

    public static int[] calculateScaledSize(ChatMessage msg) {
        // Group messages are scaled with the narrower 160 dp cap, and other chats with 200 dp.
        return calculateScaledSize(msg.getAttachment(), "group".equals(msg.getChatType()));
    }

    @SuppressLint("CheckResult")
    public static void captureImage(final Activity activity, final File f, final IBaseActivity activity2) {
        // Requests CAMERA. If granted, it sets AKApplication.needFinishMainActivity and starts the
        // capture intent writing to f, with result code 4; a denial shows the camera toast. A null
        // activity or file is logged and ignored.
        if (activity == null || f == null) {
            Logger.w(logTag, "illegal params:" + activity + ",f：" + f);
            return;
        }
        activity2.getRxPermissions().request(Manifest.permission.CAMERA).subscribe(grant -> {
            if (grant) {
                AKApplication.needFinishMainActivity = true;
                activity.startActivityForResult(getImageCaptureIntent(activity, f), 4);
            } else {
                handleCameraDenied(activity2);
            }
        });
    }


    public static boolean checkAKPwd(String password) {
        // Password rules: 8 to 30 characters; no character outside 0x21..0xFF, so spaces and
        // characters beyond Latin-1 are refused; at least one digit and one ASCII letter.
        // Examples: "abc12345" passes, "abcdefgh" fails because it has no digit, and "abc 1234"
        // fails on the space. Each failure posts its own toast.
        if (TextUtils.isEmpty(password)) {
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.passwd_not_null)));
            return false;
        }
        int leng = password.length();
        if (leng < 8 || leng > 30) {
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.pwd_length_less)));
            return false;
        }
        String regExForbid = "[^\\x21-\\xff]";
        Pattern pf = Pattern.compile(regExForbid, Pattern.CASE_INSENSITIVE);
        Matcher matef = pf.matcher(password);
        if (matef.find()) {
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.pwd_contains_illegal_chars)));
            return false;
        }
        String regExDigit = "[0-9]+";
        String regExAlpha = "[a-z]+";
        Pattern pd = Pattern.compile(regExDigit, Pattern.CASE_INSENSITIVE);
        Pattern pa = Pattern.compile(regExAlpha, Pattern.CASE_INSENSITIVE);

        Matcher matd = pd.matcher(password);
        boolean resd = matd.find();
        Matcher mata = pa.matcher(password);
        boolean resa = mata.find();
        if (!(resd && resa)) {
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.pwd_must_include_number_and_letter)));
            return false;
        }

        return true;
    }


    public static boolean checkBackendPermission(final Activity activity) {
        // Returns true when the app is exempt from battery optimization or the device is below API
        // 23. Otherwise it shows a dialog that can open SystemSettingActivity and returns false at
        // once, without waiting for the user's choice.
        if (!isIgnoringBatteryOptimizations() &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            final AKeyDialog dialog = new AKeyDialog(activity);
            dialog.setTitle(context.getString(R.string.app_backend_dialog_title));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(context.getString(R.string.app_backend_dialog_msg));
            dialog.setNegativeButton(context.getString(R.string.app_backend_dialog_cancel), v -> {
                dialog.dismiss();
            });
            dialog.setPositiveButton(context.getString(R.string.app_backend_dialog_ok), v -> {
                Intent intent = new Intent(context, SystemSettingActivity.class);
                activity.startActivity(intent);
                dialog.dismiss();
            });
            dialog.show();
            return false;
        }

        return true;
    }



    public static Observable<File> checkImageRotation(final Context context, File f) {
        // Applies ImageRotationFunction to the file when subscribed; no scheduler is chosen here.
        return Observable.just(f)
                .map(new ImageRotationFunction(context));
    }







    public static void checkTimeDiff(long srvTime, String tag) {
        // Only logs the server time with its tag.
        Logger.i(logTag, "check time diff," + tag + ":" + srvTime);
    }



    public static void delBritVideoMeeting(Context context) {
        // Starts the external meeting app through its custom scheme when some activity resolves
        // the VIEW intent; when none does, it toasts video_call_brit_uninstall.
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("xylink-private://joinMeeting"));
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        boolean isValidIntent = activities != null && activities.size() > 0;
        if (isValidIntent) {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } else {
            showToast(context.getString(R.string.video_call_brit_uninstall));
        }
    }

    public static int deleteOneFriend(@NonNull User lastSelectedUser, IBaseActivity activity) {
        // Returns -1 when nothing is deleted for a reason the user is told: a null user, the
        // customer-service account, or the user in the active unstable chat, which also finishes
        // the activity. Returns 0 otherwise, including when offline (checkIsConnected shows a
        // toast) and when the user is in a current call. Only the remaining path opens the
        // confirmation dialog.
        if(lastSelectedUser==null) {
            Logger.w(logTag,"be deleted user is null");
            return -1;
        }
        String jid = lastSelectedUser.getJID();
        if(isAKeyAssistant(jid)){
            showToast(activity.getContext().
                    getString(R.string.delete_customerservice_hint, lastSelectedUser.getDisplayName()));
            return -1;
        }
        if (jid.equals(UnstableChatManager.getIntance().getmActiveUnstableChatJID())) {
            StringBuilder tips = new StringBuilder();
            tips.append(lastSelectedUser.getDisplayName()).append(activity.getString(R.string.in_a_voice_call_new_unstablemessage_with_you)).append(activity.getString(R.string.apoint)).append(activity.getString(R.string.eidt_wait));
            showToast(tips.toString());
            activity.getActivity().finish();
            return -1;
        }
        if (ChatUtils.checkIsConnected() == false) {
            return 0;
        } else {
            if (FriendNoticeManager.getInstance().getmCurrentCallUser() != null && FriendNoticeManager.getInstance().getmCurrentCallUser().getJID().equals(lastSelectedUser.getJID())) {
                StringBuilder tips = new StringBuilder();
                tips.append(FriendNoticeManager.getInstance().getmCurrentCallUser().getDisplayName()).append(activity.getString(R.string.in_a_voice_call_with_you)).append(activity.getString(R.string.apoint)).append(activity.getString(R.string.eidt_wait));
                showToast(tips.toString());
            } else {
                showDeleteFriendDialog(activity, lastSelectedUser);
            }
        }

        return 0;
    }

    public static Intent getImageCaptureIntent(Context context, File file) {
        // Camera capture intent writing to the given file, through a FileProvider URI on API 24
        // and newer.
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = getUriByFileProvider(context, file);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        Logger.i(logTag, "check uri :" + uri);
        return captureIntent;
    }

    public static void handleCameraDenied(IBaseActivity baseAct) {
        // Shows the camera permission toast through the activity.
        baseAct.showToast(R.string.permission_deny_camera);
    }

    public static int[] calculateScaledSize(Attachment attachment, boolean isChatItem) {
        // Caps the width at 160 dp for chat items or 200 dp otherwise, scaling the height by the
        // same factor; narrower images keep their stored size. Example at density 1: 400x300 with
        // the 200 dp cap gives 200x150.
        if (isChatItem) {
            if (attachment.getWidth() > narrowMaxWidth) {
                int tbWidth =narrowMaxWidth;
                int tbHeight = (int) (tbWidth * 1.0f / attachment.getWidth() * attachment.getHeight());
                return new int[]{tbWidth, tbHeight};
            }
        } else {
            if (attachment.getWidth() > size200Px) {
                int tbWidth = size200Px;
                int tbHeight = (int) (tbWidth * 1.0f / attachment.getWidth() * attachment.getHeight());
                return new int[]{tbWidth, tbHeight};
            }
        }
        return new int[]{attachment.getWidth(), attachment.getHeight()};
    }

    public static int[] calculateScaledSize(int width, int height) {
        // Display size for an image in a bubble; a zero side is replaced by 100 dp. Wide images
        // get a 150 dp width if wider than 100 dp, else 100 dp, and a height from the ratio of at
        // least 100 dp. Images less than half as wide as tall get a 240 dp height (100 dp when not
        // taller than 100 dp) and a width of 240 dp times the ratio, at least 100 dp. Others get
        // the same width rule and an uncapped height. At density 1: 300x100 gives 150x100, 100x400
        // gives 100x240, 300x400 gives 150x200.
        int[] result = new int[2];

        int hScaled = 0;
        int wScaled = 0;

        if (width == 0) {
            width = defaultImageSize;
        }
        if (height == 0) {
            height = defaultImageSize;
        }

        // 获取宽高比
        float aspectRatio = width * 1.0F / height;

        if (aspectRatio > 1f) { // 宽图横向拉伸, 可用的最大宽度为150dp, 拉伸到100dp以上
            wScaled = width > defaultImageSize ? size150Px : defaultImageSize;
            hScaled = (int) (wScaled / aspectRatio);
            hScaled = hScaled > minImageHeight ? hScaled : minImageHeight;
        } else if (aspectRatio < 0.5F){ // 窄图纵向拉伸, 可用的最大高度为240dp, 拉伸到100dp以上
            hScaled = height > minImageHeight ? largeImageMaxSide : minImageHeight;
            wScaled = (int) (largeImageMaxSide * aspectRatio);
            wScaled = wScaled > defaultImageSize ? wScaled : defaultImageSize;
        } else {  // 正常拉伸, 最大150
            wScaled = width > defaultImageSize ? size150Px : defaultImageSize;
            hScaled = (int) (wScaled / aspectRatio);
        }

        result[0] = wScaled;
        result[1] = hScaled;

        return result;
    }

    /**
     * 删除好友前的确认对话框，确认后在后台解除订阅并清理本地数据
     */
    private static void showDeleteFriendDialog(IBaseActivity baseActivity, User user) {
        // Confirmation dialog for deleting a friend. If the user is now in the active unstable
        // chat, pressing yes shows a toast and opens the in-call screen, leaving the dialog open.
        // Otherwise the dialog closes, a progress dialog shows, and on io the contact is
        // unsubscribed and removed from the roster; a failure toasts delete_failed. After success,
        // the session, the local user and the current-chat mark are cleared, the chat list is
        // refreshed and UserDeletedEvent is posted. DeleteUserObserver runs on the main thread.
        final AKeyDialog dialog = new AKeyDialog(baseActivity.getActivity());
        dialog.setTip(baseActivity.getString(R.string.delete_user_confim)).
        setPositiveButton(baseActivity.getString(R.string.yes), (v) -> {
            if (user.getJID().equals(UnstableChatManager.getIntance().getmActiveUnstableChatJID())) {
                showToast(user.getDisplayName() + baseActivity.getString(R.string.in_a_voice_call_new_unstablemessage_with_you)
                        + baseActivity.getString(R.string.apoint) + baseActivity.getString(R.string.eidt_wait));
                Intent intent = new Intent();
                intent.setClass(baseActivity.getContext(), UnStableInCallScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                baseActivity.getActivity().startActivity(intent);
                return;
            }
            dialog.dismiss();
            baseActivity.showPGDialog(R.string.deling_user);
            Observable.just(user).map(source -> {
                User deletedUser = source.clone();
                String jid = source.getJID();
                // A user still in any group is kept as a stranger in memory and the database
                // before the contact record is removed.
                if (GroupManager.getInstance().isSomeBodyInGroups(deletedUser.getName())) {
                    ContactManager.getInstance().addOrUpdateStrangerInRamAndDB(deletedUser);
                }
                try {
                    ContactManager.getInstance().sendSubscribe(Presence.Type.unsubscribe, deletedUser.getJID());
                    ContactManager.getInstance().removeFriendFromRoster(jid);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.delete_failed)));
                    return deletedUser;
                }
                if (!TextUtils.isEmpty(user.getRemarkNickName())) {
                    user.setRemarkNickName("");
                }
                // The current chat user is cleared, the session's messages deleted and the chat
                // list asked to refresh, and only then is the user deleted locally.
                AKApplication.setsCurrentChatUser(null);
                MessageManager.getInstance().deleteSessionMessage(jid);
                EventBus.getDefault().post(new ChatListRefreshEvent(null, false, false));
                ContactManager.getInstance().delUserLocal(deletedUser.getName());
                EventBusUtils.sendEvent(new UserDeletedEvent(deletedUser));
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.delete_success)));
                return deletedUser;
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new DeleteUserObserver(baseActivity));
        }).
        setNegativeButton(baseActivity.getString(R.string.no), (v) -> dialog.dismiss()).
        setCanceledOnTouchOutside(true).show();
    }

    public static String getBroadcastTargetName(ArrayList<String> targets) {
        // Builds a readable list of broadcast targets. JIDs containing '_' are looked up as groups
        // by simple name and the others as contacts by user name. A separator follows every entry
        // but the last, which gets a full stop. An unresolved target adds no name but still gets
        // its separator. Null gives the empty string, and an empty list gives "".
        if (targets == null) return ResourceUtils.getEmptyStr();
        StringBuilder builder = new StringBuilder();
        int count = targets.size();
        for (int i = 0; i < count; ++i) {
            String targetJid = targets.get(i);
            if (targetJid.contains("_")) {//表示是群
                String groupSimpleName = targetJid.split("@")[0];
                Group g = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName);
                if (g != null) {
                    builder.append(g.getNickName());
                } else Logger.w(logTag, "some error-g:" + targetJid);
            } else {
                String userName = targetJid.split("@")[0];
                User u = ContactManager.getInstance().getContacterByUserName(userName);
                if (u != null) builder.append(u.getDisplayName());
                else Logger.w(logTag, "some error-u:" + targetJid);
            }
            if (i < count - 1)
                builder.append(ResourceUtils.getStrByResId(R.string.caesura_sign));
            else builder.append(ResourceUtils.getStrByResId(R.string.full_stop));
        }
        return builder.toString();
    }

	public static void openBurnMessage(Activity baseContext,ChatMessage currentMessage) {
		// Opens a burn-after-read message: images in ImagePreviewActivity, videos in
		// VideoPreviewActivity, anything else in BurnMsgViewActivity. The message is put in the
		// temporary store and passed by unique id, with the side tag "right" and its chat type.
		if(baseContext == null){
			Logger.w(logTag, "activity is null");
			return;
		}
		Intent intent = new Intent();

		String msgType  = currentMessage.getType();
		String chatType =  currentMessage.getChatType();

		intent.putExtra("burn_message_left_or_right_tag", "right");
		intent.putExtra("burn_message_single_or_group_tag", chatType);
		intent.putExtra("message.im.key",currentMessage.getUniqueId());
		MessageManager.addOneMsgIntoTmp(currentMessage);

		if ("image".equals(msgType)){
			intent.setClass(appContext, ImagePreviewActivity.class);
		}else if("video".equals(msgType)){
			intent.setClass(appContext, VideoPreviewActivity.class);
		}else {
			intent.setClass(appContext, BurnMsgViewActivity.class);
		}

		baseContext.startActivity(intent);
	}

    @SuppressLint("CheckResult")
    public static void openOrJoinGroup(String simpleName, boolean isCloak) {
        // A known group is opened on the top activity after a zero-delay timer, so the work runs
        // in a later main-thread pass rather than inside this call; the lock may start afterwards
        // when isCloak is set. An unknown group triggers an automatic join request, a pending
        // AutoJoinGroupObserver and an immediate check.
        if (GroupManager.getInstance().isGroupExist(simpleName)) {
            Observable.timer(0, TimeUnit.SECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((time) -> {
                Activity ac = AKApplication.getTopActivity();
                if (ac != null) {
                    startChatActivity(ac, ResourceUtils.getGroupNameBySimpleName(simpleName), null, "group", null);
                }
                if (isCloak) {
                    AKeyManager.getInstance().maybeStartLock();
                }
            });
        } else {
            Logger.i(logTag, "check time-start:" + System.currentTimeMillis());
            GroupManager.getInstance().requestAutoJoinMUC(simpleName);
            // The pending observer is installed before the immediate check is sent.
            setPendingRequest(simpleName, isCloak);
            GroupManager.getInstance().checkRequestJoinMUC(simpleName); //加完群立即查询下，以防服务器没有反应过来推送
        }
    }

    private static void setPendingRequest(String username, boolean startLockAfterCheckOK) {
        // Replaces the pending string observer with one for this group and lock flag.
        pendingStringEvents = new AutoJoinGroupObserver(username, startLockAfterCheckOK);
    }

	/**
	 * 显示设置或取消群管理员的确认对话框
	 */
	static void showGroupManagerDialog(final Group g,
									   final User targetUser, final GroupUser from, final Activity ac, final boolean isSet) {
		// Confirm dialog that grants or revokes manager rights; the tip names the member through
		// the group's display rules. On yes, a progress dialog shows and the group_manager
		// attribute is sent on io with the values [target name, "true" or "false"]. Only the reply
		// "success" becomes true for GroupManagerUpdateObserver on the main thread.
		final AKeyDialog dialog = new AKeyDialog(ac);
        dialog.setTip(isSet ? String.format(ac.getString(R.string.group_manager_set), DisplayNameHelper.getUserDisplayNameWithGroupProhibit(from,g)) :
                String.format(ac.getString(R.string.group_manager_cancel), DisplayNameHelper.getUserDisplayNameWithGroupProhibit(from,g)));
		dialog.setCanceledOnTouchOutside(true).
		setPositiveButton(ac.getString(R.string.yes), (v) -> {
            dialog.dismiss();
            final AKeyPGDialog progressDialog = new AKeyPGDialog(ac);
            progressDialog.setMessage(ac.getString(R.string.please_wait));
            progressDialog.show();
            Observable.create(emitter -> {
                final String[] attributeName =
                { "group_manager" };
                final String[] attributeValue =
                { targetUser.getName(), "" + isSet };
                final boolean result = "success".equals(GroupManager.getInstance().updateGroupInfoToServer(g, attributeName, attributeValue));
                emitter.onNext(result);
                emitter.onComplete();
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new GroupManagerUpdateObserver(progressDialog, isSet, g, targetUser, from));
        }).
		setNegativeButton(ac.getString(R.string.no), (v) -> {
            dialog.dismiss();
        });
		dialog.show();
	}

    public static void transmitReviewFeedback(Group group,Akeychat.MucReviewInfo info, Activity activity) {
        // Exports review feedback to a text file and opens the forward picker for it. Null info or
        // group is logged. An empty result or list, or no reviewer with non-empty feedback, shows
        // nothing_feedback. Each entry is "display name : feedback" followed by a blank line. The
        // file name comes from the subject with slashes replaced, cut to 64 characters; when that
        // name exists, "-1", "-2" and so on are appended. Example: subject "Q1/plan" gives the
        // title "Q1_plan", then "Q1_plan-1" if taken.
        if (info == null) {
            Logger.w(logTag, "info is empty");
            return;
        }
        if (group == null) {
            Logger.w(logTag, "your group is null pls check it");
            return;
        }
        Akeychat.MucReviewResult result = info.getResult();
        if (result == null) {
            Logger.w(logTag, "empty result");
            showToast(R.string.nothing_feedback);
            return;
        }
        List<Akeychat.UserMucReviewResult> resultList = result.getUserReviewResultListList();
        if (resultList == null || resultList.size() == 0) {
            Logger.w(logTag, "empty vote list");
            showToast(R.string.nothing_feedback);
            return;
        }
        StringBuilder mBuilder = null;
        for (Akeychat.UserMucReviewResult mVoteResult : resultList) {
            if (!mVoteResult.hasFeedback()) {
                continue;
            }
            String feedback = mVoteResult.getFeedback();
            if (TextUtils.isEmpty(feedback)) {
                continue;
            }
            if (mBuilder == null) {
                mBuilder = new StringBuilder();
            }
            mBuilder.append(getGroupMemberDisplayName(group, mVoteResult.getReviewer(), activity));
            mBuilder.append(" : ");
            mBuilder.append(feedback);
            mBuilder.append("\r\n\r\n");

        }

        if (mBuilder == null) {
            showToast(R.string.nothing_feedback);
            return;
        }
        // handleFileName keeps path separators out of the title, so the file lands directly in the
        // group's folder.
        String title = handleFileName(info.getSubject());
        if (title.length() > 64) {
            title = title.substring(0, 64);
        }
        String fileName = String.format(ResourceUtils.getStrByResId(R.string.feedback_x_sub), title);
        String logRoot = FileUtils.getFilePathByWith(group.getName());
        File file = new File(logRoot + fileName);
        int index = 1;
        while (file.exists()) {
            fileName = String.format(ResourceUtils.getStrByResId(R.string.feedback_x_sub), title + "-" + index);
            file = new File(logRoot + fileName);
            index++;
        }
        try {
            FileUtils.write(file, new String(mBuilder.toString().getBytes(), "utf-8"), false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The file message has no target or chat type yet; the target is chosen in the forward
        // picker.
        ChatMessage msg = MessageManager.getInstance().generateOneFileMessage(
                file.getAbsolutePath(), null, null, "never_burn", "", null, false, false
        );
        prepareTransmitMsg(msg,activity);
    }

    public static void transmitVoteFeedback(Group group, Akeychat.MucVoteInfo info, Activity activity) {
        // Same export as transmitReviewFeedback, for vote results keyed by voter.
        if (info == null) {
            Logger.w(logTag, "info is empty");
            return;
        }
        if (group == null) {
            Logger.w(logTag, "your group is null pls check it");
            return;
        }
        Akeychat.MucVoteResult result = info.getResult();
        if (result == null) {
            Logger.w(logTag, "empty result");
            showToast(R.string.nothing_feedback);
            return;
        }
        List<Akeychat.UserMucVoteResult> resultList = result.getUserVoteResultListList();
        if (resultList == null || resultList.size() == 0) {
            Logger.w(logTag, "empty vote list");
            showToast(R.string.nothing_feedback);
            return;
        }
        StringBuilder mBuilder = null;
        for (Akeychat.UserMucVoteResult mVoteResult : resultList) {
            if (!mVoteResult.hasFeedback()) {
                continue;
            }
            String feedback = mVoteResult.getFeedback();
            if (TextUtils.isEmpty(feedback)) {
                continue;
            }
            if (mBuilder == null) {
                mBuilder = new StringBuilder();
            }
            mBuilder.append(getGroupMemberDisplayName(group, mVoteResult.getVoter(), activity));
            mBuilder.append(" : ");
            mBuilder.append(feedback);
            mBuilder.append("\r\n\r\n");

        }

        if (mBuilder == null) {
            showToast(R.string.nothing_feedback);
            return;
        }
        String title = handleFileName(info.getSubject());
        if (title.length() > 64) {
            title = title.substring(0, 64);
        }
        String fileName = String.format(ResourceUtils.getStrByResId(R.string.feedback_x_sub), title);
        String logRoot = FileUtils.getFilePathByWith(group.getName());
        File file = new File(logRoot + fileName);
        int index = 1;
        while (file.exists()) {
            fileName = String.format(ResourceUtils.getStrByResId(R.string.feedback_x_sub), title + "-" + index);
            file = new File(logRoot + fileName);
            index++;
        }
        try {
            FileUtils.write(file, new String(mBuilder.toString().getBytes(), "utf-8"), false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ChatMessage msg = MessageManager.getInstance().generateOneFileMessage(
                file.getAbsolutePath(), null, null, "never_burn", "", null, false, false
        );
        prepareTransmitMsg(msg,activity);

    }

    public static void handleBrowserOpenEvent(Intent intent, boolean isNeedShowLock, final Activity mAct) {
        // Handles a VIEW intent from a browser or a link. A tophonenumber query parameter opens a
        // chat with, or adds, that phone's user, and processing goes on. Without ak-data, http and
        // https links open in WebViewActivity and other schemes stop there. ak-data is hex of
        // Base64 of a JSON object whose "action" selects the work. auto_join_mucroom joins or
        // opens the group named in "data", and auto_add_friend handles the phone in "data".
        // ak-share checks ak_share_app_id and queries that app on io before ThirdAppInfoObserver
        // takes over. Undecodable data and unknown actions are logged or ignored.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                String name = uri.getQueryParameter("tophonenumber");
                Logger.i(logTag, "we get user name from browser:" + name);
                if (!TextUtils.isEmpty(name)) {
                    Logger.i(logTag, "after date handling name is:" + name);
                    openChatOrAddFriendByPhone(name, isNeedShowLock);
                }
                String scheme = uri.getScheme();
                String akdata = uri.getQueryParameter("ak-data");
                if (TextUtils.isEmpty(akdata)) {
                    if ("http".equals(scheme) || "https".equals(scheme)) {
                        String url = uri.toString();
                        Logger.w(logTag, "ak-data is empty we think this is open with browser:" + url);
                        ChatUtils.startWebActivity(url, mAct);
                        if (isNeedShowLock) AKeyManager.getInstance().maybeStartLock();
                    }
                    Logger.w(logTag, "ak-data is empty is do not continue");
                    return;
                }
                String base64_str = StringUtils.hexToString(akdata);
                String decode = null;
                try {
                    decode = new String(Base64Codec.decode(base64_str.getBytes("utf-8")));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                JSONObject json = null;
                try {
                    json = JSON.parseObject(decode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (json == null) {
                    Logger.w(logTag, "empty json pls check data:" + akdata + ",base64-str:" + base64_str);
                    return;
                }
                String action = json.getString("action");
                if (TextUtils.isEmpty(action)) {
                    Logger.w(logTag, "action is null return");
                    return;
                }
                String data = json.getString("data");
                Logger.i(logTag, "check ak-action:" + action + ",data:" + data);
                if ("auto_join_mucroom".equals(action))
                    openOrJoinGroup(data, isNeedShowLock);
                else if ("auto_add_friend".equals(action)) {
                    Logger.i(logTag, "after auto-add-f handling name is:" + data);
                    openChatOrAddFriendByPhone(data, isNeedShowLock);
                } else if ("ak-share".equals(action)) {
                    String app_id = json.getString("ak_share_app_id");
                    if (TextUtils.isEmpty(app_id)) {
                        EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.illegal_app_id)));
                    } else {
                        MessageManager.getInstance().queryThirdAppInfo(app_id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ThirdAppInfoObserver(json, intent, akdata, mAct));
                    }
                }
            }
        }
    }

    public static boolean handleGroupMemberLongClick(View view, final Group g, final IBaseActivity mAct) {
        // Builds the long-press menu for a group member and always returns true, so the long click
        // is consumed. The view's tag under the key "aim_user".hashCode() must hold a GroupUser;
        // anything else ends with no menu.
        Object obj = view.getTag("aim_user".hashCode());//gu is a group user
        final String kickedHere = mAct.getString(R.string.kick_member);
        if (obj == null) {
            Logger.w(logTag, "obj is null,pls check data");
            return true;
        } else if (obj instanceof GroupUser) {
            final GroupUser gu = (GroupUser) obj;
            User up = gu.getUser();
            if (up == null) {
                Logger.w(logTag, "group user is null");
                return true;
            }
            final ArrayList<OperationItem> mAttentionList = new ArrayList<>();
            // The owner may make a plain member a manager or revoke a manager; other users get no
            // manager item.
            if (!g.isOwner(AppConfigManager.getInstance().getUsername())) {
                //do nothing
            } else if (g.isOwnerOrManager(up.getJID())) {//可能是群主，可能是群管理员,群主不用盘管理员
                if (!g.isOwner(up.getJID())) {//还可能是群主，都算管理员
                    String cancelMgr = ResourceUtils.getStrByResId(R.string.cancel_manager);
                    mAttentionList.add(new OperationItem(cancelMgr, new CancelManagerAction(g, up, gu, mAct)));
                }
            } else {//不是管理员
                String setmgr = ResourceUtils.getStrByResId(R.string.set_manager);
                mAttentionList.add(new OperationItem(setmgr, new SetManagerAction(g, up, gu, mAct)));
            }
            String whoPronoun;
            // The pronoun is "mine" for the current user, "her" when the gender is "Female" and
            // "his" otherwise.
            if (up.getName().equals(AppConfigManager.getInstance().getUsername()))
                whoPronoun = mAct.getString(R.string.only_check_x_mine);
            else
                whoPronoun = "Female".equals(up.getGender()) ? mAct.getString(R.string.only_check_x_her)
                        : mAct.getString(R.string.only_check_x_his);
            mAttentionList.add(new OperationItem(ResourceUtils.getStrByResId(R.string.only_check_x_msg, whoPronoun),
                    () -> watchSomeoneMsg(up, mAct.getActivity(), g)
            ));
            // Kick and ban items need the current user to be owner or manager. The owner may kick
            // anyone, while a manager may kick only plain members. Kicking oneself shows the owner
            // kick-out dialog, which destroys the group. Both paths first need a connection.
            if (g.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                if (g.isOwner(AppConfigManager.getInstance().getUsername()) || !g.isOwnerOrManager(up.getJID())) {
                    mAttentionList.add(new OperationItem(kickedHere, () -> {
                        if (!gu.getUser().getJID().equals(ContactManager.getInstance().getUserMe().getJID())) {
                            if (checkIsConnected())
                                showKickMemberDialog(gu, g, mAct);
                        } else if (checkIsConnected())
                            showKickOwnerDialog(gu, mAct, g.getName());
                    }));
                }
                // Since && binds tighter than ||, a ban is offered when the target is not owner or
                // manager, or when the current user is the owner and the target is not.
                if (!g.isOwnerOrManager(up.getName()) ||
                        (g.isOwner(AppConfigManager.getInstance().getUsername())) && !g.isOwner(up.getName())) {
                    boolean banSpeak = g.isMemberBanSpeak(up.getName());
                    final boolean finalBanSpeak = banSpeak;
                    String ban_or_cancel = banSpeak ? view.getContext().getString(R.string.cancel_ban) : view.getContext().getString(R.string.ban_speak);
                    mAttentionList.add(new OperationItem(ban_or_cancel, () -> {
                        if (checkIsConnected()) {
                            mAct.showPGDialog(R.string.please_wait);
                            // The ban_speak_mems attribute is sent with [member name, "true" to
                            // ban or "false" to lift]. A null reply is turned into "" for
                            // BanSpeakObserver.
                            Observable.just("ban or cancel").map((s) -> {
                                String[] emk = new String[]{"ban_speak_mems"};
                                String newValues[] = new String[2];
                                newValues[0] = gu.getName();
                                newValues[1] = finalBanSpeak ? "false" : "true";
                                String gs = GroupManager.getInstance().updateGroupInfoToServer(g, emk, newValues);
                                return gs == null ? "" : gs;
                            }).observeOn(AndroidSchedulers.mainThread()).
                                    subscribeOn(Schedulers.io())
                                    .subscribe(new BanSpeakObserver(mAct, finalBanSpeak, g, gu));
                        }
                    }));
                } else {
                    Logger.w(logTag, "click member or manager:" + gu.getName());
                }
            }
            // Adds the special-attention toggle and shows the finished menu.
            doAddOrCancelSpecialAttentionOperation(mAttentionList, up, mAct.getActivity(), g);
        }
        return true;
    }

    public static String getDisplayPhone(String country, String phone) {
        // China numbers get "+86 " and are grouped 3-4-rest: "12345678901" gives "+86 123 4567
        // 8901" and "1234567" gives "+86 123 4567"; shorter ones stay in one piece. Other
        // countries expect the "00" + code form from getWholePhone, so "004412345" becomes "+44
        // 12345". Values under 4 characters are returned unchanged, and null gives null.
        if (phone == null) return null;
        String resultPhone = null;
        if (ChatUtils.isChina(country)) {
            int length = phone.length();
            if (length >= 8) {
                resultPhone = "+86 " + phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
            } else if (length >= 4) resultPhone = "+86 " + phone.substring(0, 3) + " " + phone.substring(3);
            else resultPhone = "+86 " + phone;
        } else {
            int length = phone.length();
            if (length < 4) {
                resultPhone = phone;
            } else {
                resultPhone = "+" + phone.substring(2, 4) + " " + phone.substring(4);
            }
        }
        return resultPhone;
    }



    public static Observable<String> getFilePathByUri(Context context, Uri uri) {
        // Emits a readable local path for a content URI. When FileUtils cannot resolve a valid
        // path, the content is copied through a file descriptor into the global cache under its
        // display name with separators replaced, and that copy's path is emitted. A failed copy
        // becomes an IllegalStateException with cannot_get_file_path. The work runs on the
        // subscribing thread.
        return Observable.create(e -> {
            String filePath = FileUtils.getPath(context, uri);
            if (!FileUtils.checkPathValid(filePath)) {
                Logger.w(logTag, "src file does not exist so copy it form uri and send it");
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fd = pfd.getFileDescriptor();
                FileInputStream fis = new FileInputStream(fd);
                filePath = FileUtils.getGlobalCachePath() + handleFileName(FileUtils.getFileName(context, uri));
                FileUtils.copyFile(fis, filePath);
                filePath = FileUtils.checkPathValid(filePath) ? filePath : null;
                if (filePath == null) {
                    e.onError(new IllegalStateException(ResourceUtils.getStrByResId(R.string.cannot_get_file_path)));
                } else e.onNext(filePath);
            } else e.onNext(filePath);
            e.onComplete();
        });
    }

    public static String getFormatFileSize(long size) {
        // Integer division rounds down: 1536 gives "1 KB" and 5,000,000 gives "4 MB". -1 gives the
        // unknown_size text, and sizes under 1024, other negatives included, are shown in bytes.
        if (size == -1) return ResourceUtils.getStrByResId(R.string.unknown_size);
        else if (size < 1024) return size + " B";
        else if (size < 1024 * 1024) return (size / 1024) + " KB";
        else if (size < 1024 * 1024 * 1024) return (size / (1024 * 1024)) + " MB";
        else return (size / (1024 * 1024 * 1024)) + " GB";
    }


    public static String getMimeTypeByBase64Data(String data) {
        // Reads the type out of a data URI: everything from after "data:" up to "base64,", so
        // "data:image/png;base64,AAAA" gives "image/png;" with the separator included. Anything
        // else gives "image/jpg".
        String mimeType = "image/jpg";
        if (data.startsWith("data:") && data.contains("base64,")) {
            int first = 5;
            int last = data.indexOf("base64,");
            mimeType = data.substring(first, last);
        }
        return mimeType;
    }



    public static int getUserAKeyImage(User contact) {
        // Picks an icon from markers in the binding id, checked in order: "akey.bt", "akey.tf",
        // "akey.sw", then "akey.usb" or any '@'. The normal icon shows while security mode is on
        // and the gray one otherwise. No binding id, no marker or a null user gives 0.
        if (contact == null) {
            Logger.w(logTag, "user is null");
            return 0;
        }
        boolean online = AKeyManager.isSecurity();
        if (contact.getBindingID() != null && contact.getBindingID().contains("akey.bt"))
            return online ? R.drawable.bkey_normal : R.drawable.bkey_gray;
        else if (contact.getBindingID() != null && contact.getBindingID().contains("akey.tf"))
            return online ? R.drawable.tkey_normal : R.drawable.tkey_gray;
        else if (contact.getBindingID() != null && contact.getBindingID().contains("akey.sw"))
            return online ? R.drawable.ic_solid_s_shield : R.drawable.skey_gray;
        else if (contact.getBindingID() != null && (contact.getBindingID().contains("akey.usb") || contact.getBindingID().contains("@")))
            return online ? R.drawable.ukey_normal : R.drawable.ukey_gray;
        else return 0;
    }


    public static void handleAKShareIntent(Intent outIntent, final Activity mAct) {
        // Passes the ak-data extra unchanged to RecentChatListActivity with the share purpose; a
        // null intent is logged and ignored.
        if (outIntent == null) {
            Logger.w(logTag, "out intent is null do not continue");
            return;
        }
        Logger.i(logTag, "handle outside send file intent,and start recent chat list activity");
        Intent mIntent = new Intent(mAct, RecentChatListActivity.class);
        mIntent.putExtra("purpose", "com.view.asim.enterprise.ak_share_action");
        mIntent.putExtra("ak-data", outIntent.getStringExtra("ak-data"));
        mAct.startActivity(mIntent);
    }






    public static String handleFileName(String result) {
        // Empty or null input is returned as it is; otherwise "/" becomes "_" and "\" becomes "-",
        // so "a/b\c" gives "a_b-c".
        if (TextUtils.isEmpty(result)) {
            return result;
        }
        return result.replace("/", "_").replace("\\", "-");
    }





    public static void handleJudgeFileSizeResult(IBaseActivity baseActivity2, int srcRet) {
        // Codes follow judgeFileSize: 3 is an empty file, 1 a missing file and 2 a size over the
        // limit; 0 shows nothing.
        if (srcRet == 3) baseActivity2.showToast(R.string.file_is_empty_send_failed);
        else if (srcRet == 1)
            baseActivity2.showToast(R.string.media_file_does_not);
        else if (srcRet == 2)
            baseActivity2.showToast(R.string.file_size_over_limit);
    }

    public static void handleMediaRecordDenied(IBaseActivity baseActivity2) {
        // Shows the media-recording permission toast.
        baseActivity2.showToast(R.string.permission_denied_in_media_record2);
    }

    public static void handleOutsideIntent(Intent outIntent, final Activity mAct) {
        // Forwards a share intent whose MIME type passes isOutsideSend to RecentChatListActivity.
        // It carries the type, the clip data on API 16 and newer, EXTRA_TEXT and EXTRA_STREAM.
        // Other intents are logged and ignored.
        if (outIntent == null) {
            Logger.w(logTag, "out intent is null do not continue");
            return;
        }
        String type = outIntent.getType();
        if (ChatUtils.isOutsideSend(type)) {
            Logger.i(logTag, "handle outside send file intent,and start recent chat list activity");
            Intent mIntent = new Intent(mAct, RecentChatListActivity.class);
            mIntent.setType(type);
            Parcelable stream = outIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            Bundle extras = outIntent.getExtras();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ClipData clipData = outIntent.getClipData();
                mIntent.setClipData(clipData);
            }

            if (extras != null) {
                mIntent.putExtra(Intent.EXTRA_TEXT, extras.getString(Intent.EXTRA_TEXT));
            }
            // The instanceof test only picks which putExtra overload receives the stream value.
            if (stream instanceof Bundle)
                mIntent.putExtra(Intent.EXTRA_STREAM, (Bundle) stream);
            else
                mIntent.putExtra(Intent.EXTRA_STREAM, stream);
            mAct.startActivity(mIntent);
            Logger.i(logTag, "check start activity:" + mIntent);
        } else {
            Logger.w(logTag, "other intent do not handle it");
        }
    }

	public static void showDialogChooseImage(IBaseActivity baseActivity, DialogInterface.OnCancelListener listener) {
		// Dialog offering the camera or the gallery for a picture; both buttons post to the main
		// handler before asking for permission. The camera button needs CAMERA, builds a file name
		// and calls captureImage; the name is a web-view name inside WebViewActivity and a
		// per-user avatar name elsewhere. The gallery button needs READ_EXTERNAL_STORAGE and calls
		// pickImage. The dialog closes only when permission is granted, and the optional listener
		// runs when it is cancelled.
		if (baseActivity == null) {
            Logger.w(logTag, "null i base");
            return;
        }
		final View v = LayoutInflater.from(appContext).inflate(R.layout.shoot_pic_or_select_dialog_layout, null);
		final AKeyDialog dialog = new AKeyDialog(baseActivity.getActivity());
		if (listener != null) {
			dialog.setOnCancelListener(listener);
		}
		dialog.setView(v).setViewWidth(236).
		setCanceledOnTouchOutside(true).show();
		Button btn1 = (Button) v.findViewById(R.id.btn_1);
		btn1.setOnClickListener(v1 -> {
		    baseActivity.getMainHandler().post(() -> {
                baseActivity.getRxPermissions().request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
        			if (aBoolean) {
        			    dialog.dismiss();
        			    String name;
        		        if (baseActivity.getActivity() instanceof WebViewActivity) {
        		            name = FileUtils.generateShotImageNameInWebView();
                        } else {
                            name = FileUtils.getShotAvatarTempImageName(AppConfigManager.getInstance().getUsername());
                        }
        		        Logger.d(logTag, "file name :" + name);
                        File destFile = new File(name);
                        captureImage(baseActivity.getActivity(), destFile, baseActivity);
        			} else {
        			    handleCameraDenied(baseActivity);
        			}
        		});
            });
         });
		Button btn2 = (Button) v.findViewById(R.id.btn_2);
		btn2.setOnClickListener(v12 -> {
        	baseActivity.getMainHandler().post(() -> {
        	    baseActivity.getRxPermissions().request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(aBoolean -> {
    			if (aBoolean) {
    			    dialog.dismiss();
    				pickImage(baseActivity.getActivity());
    			} else {
    			    handleStorageDenied(baseActivity);
    			}
        		});
            });
        });
	}






    static void throwGroupNotFound(ObservableEmitter subscriber) throws Exception {
        // The throw helpers ignore the emitter and always throw a RuntimeException with a
        // localized message; inside Observable.create the throw reaches subscribers as onError.
        throw new RuntimeException(appContext.getString(R.string.not_find_group));
    }


    static void throwUserNotFound(ObservableEmitter subscriber) throws Exception {
        throw new RuntimeException(ResourceUtils.getStrByResId(R.string.not_find_user));
    }

    static void throwQrCodeTypeError(ObservableEmitter subscriber) throws Exception {
        throw new RuntimeException(appContext.getString(R.string.error_qr_code_type));
    }

    static void throwInvalidQrCodeType(ObservableEmitter subscriber) throws Exception {
        throw new RuntimeException(appContext.getString(R.string.error_qr_code_type));
    }




    public static void recogniseQRCode(Bitmap bitmap, IBaseActivity baseActivity, Activity ac) {
        // Bitmap counterpart of recogniseQRCode: reads the code from the bitmap on io and resolves
        // it the same way.
        baseActivity.showPGDialog(null, ResourceUtils.getStrByResId(R.string.recognising_qr__code));
        QRCodeUtils.readQRCodeInfoFromBitmapByRX(bitmap)
        .flatMap(qrCodeContent -> flatRecognisedQRCodeData(qrCodeContent))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(generateUGCHandleSubscriber(baseActivity, ac, false,null));
    }

    public static void startSelectUserActivity(IBaseActivity baseActivity, ArrayList<String> forbiddenList, boolean mutiSelect, int maxCount, String hint_perfix) {
        // Like the three-argument form, with a maximum count and an optional hint prefix added;
        // result code 16.
        Intent intent = new Intent();
        intent.setClass(appContext, AddressBookActivity.class);
        intent.putExtra("purpose", "select_any_users");
        intent.putExtra("radioMode", mutiSelect);
        intent.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER",true);
        intent.putExtra("EXTRA_INT_MAX_COUNT",maxCount);
		if (hint_perfix != null) {
			intent.putExtra("hint_prefix", hint_perfix);
		}
        intent.putStringArrayListExtra("forbidden_list", forbiddenList);
        startActivityForResultWithCode(baseActivity.getActivity(), intent, 16);
    }

    public static void startUserInfoActivity(Activity activity, String aim, int groupMode, String groupName) {
        // Variant of startUserInfoActivity that also passes the group mode and group name, for
        // viewing a member's profile.
        if (activity != null && !TextUtils.isEmpty(aim)) {
            if (ContactManager.getInstance().isUserMebyJID(aim)) {
                activity.startActivity(new Intent(activity, ProfileActivity.class));
            } else {
                Intent intent = new Intent(activity, UserInfoActivity.class);
                intent.putExtra("aim_user", aim);
                intent.putExtra("group_mode", groupMode);
                intent.putExtra("group_name_key", groupName);
                intent.setClass(appContext, UserInfoActivity.class);
                activity.startActivity(intent);
            }
            return;
        }
        Logger.w(logTag, "illegal params:" + aim);
    }

    /**
     * 校验发送权限后在主线程处理待发送的消息
     */
    private static void sendMessagesWithPermissionCheck(Observable<ChatMessage> messages, ActivitySupport support, String aim, String chatType) {
        // Each emitted message is checked on io by SendPermissionCheckFunction and handed to
        // SendMessageObserver on the main thread; a null source is logged and ignored.
        if (messages == null) {
            Logger.w(logTag, "null observable");
            return;
        }
        messages.map(new SendPermissionCheckFunction(aim, chatType))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SendMessageObserver(support, aim, chatType));
    }

    static ChatMessage checkSendPermissionOrThrow(String aim, String chatType, ChatMessage message) throws Exception {
        // Lets a message through only when the permission check returns "C-S-M-P". Anything else
        // is thrown as an IllegalStateException whose message is that reason, which Rx delivers as
        // onError.
        String permission = checkSendMessagePermission(aim, chatType, message.getType(), "never_burn");
        // 只有返回 C-S-M-P 时才允许发送
        if (!"C-S-M-P".equals(permission)) {
            throw new IllegalStateException(permission);
        }
        return message;
    }

    static void throwGroupLookupError(Object result, ObservableEmitter subscriber) throws Exception {
        // Turns a failed group lookup into an exception: "empty" becomes not_find_group, "error"
        // becomes net_err_op_failed, and any other value is used as the message text.
        // throwGroupRequestError below applies the same mapping.
        if ("empty".equals(result)) {
            throw new RuntimeException(ResourceUtils.getStrByResId(R.string.not_find_group));
        }
        if ("error".equals(result)) {
            throw new RuntimeException(ResourceUtils.getStrByResId(R.string.net_err_op_failed));
        }
        throw new RuntimeException(result.toString());
    }

    static void throwGroupRequestError(Object result, ObservableEmitter subscriber) throws Exception {
        if ("empty".equals(result)) {
            throw new RuntimeException(ResourceUtils.getStrByResId(R.string.not_find_group));
        }
        if ("error".equals(result)) {
            throw new RuntimeException(ResourceUtils.getStrByResId(R.string.net_err_op_failed));
        }
        throw new RuntimeException(result.toString());
    }





    @SuppressLint("CheckResult")
    private static void openChatOrAddFriendByPhone(String phone, boolean isCloak) {
		// A phone known to ContactManager opens its single chat on the top activity after a
		// zero-delay timer, then may start the lock. Otherwise an automatic add by phone is
		// requested, a pending add-friend observer is installed and the request is checked at
		// once.
		User user = ContactManager.getInstance().getUserByPhone(phone);
		if (user != null) {
			Observable.timer(0, TimeUnit.SECONDS, Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe((time) -> {
                Activity ac = AKApplication.getTopActivity();
                if (ac != null) {
                    startChatActivity(ac, user.getName(), null, "single", null);
                }
                if (isCloak) {
                    AKeyManager.getInstance().maybeStartLock();
                }
            });
		} else {
			Logger.i(logTag, "check time-start:" + System.currentTimeMillis());
			ContactManager.getInstance().requestAutoAddFriend(phone, null, "phone");
			generateAutoAddFriendSub(phone, isCloak, false, null);
			ContactManager.getInstance().checkRequestAddFriend(); //加完好友立即查询下，以防服务器没有反应过来推送
		}
	}



    private static String getGroupMemberDisplayName(Group group,
                                                    String groupname, Activity parent) {
        String name;
        GroupUser groupUser = group.getMemberByName(groupname);
        if (groupUser != null) {
            name = DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(groupUser);
        } else {
			User u = ContactManager.getInstance().getUserInfoByName(groupname, false, false);
			if (u == null) {
                name = parent.getString(R.string.the_account_was_logout);
            } else {
                name = u.getNickName();
            }
        }
        return name;
    }

    private static void startImageActivity(Activity parent, String imageLocalUrl, String type) {
        // ImageActivity for a local path or an HTTP URI, told apart by the image_type extra
        // ("file" or "http").
        Intent i = new Intent(parent, ImageActivity.class);
        i.putExtra("image_uri", imageLocalUrl);
        i.putExtra("image_type", type);
        parent.startActivity(i);
        parent.overridePendingTransition(0,0);
    }

    static File saveSampledRotatedImage(Context context, File file) throws Exception {
        // Rewrites the file in place with a sampled and rotation-corrected bitmap from ImageUtils;
        // an IOException is printed, and the same File is returned either way.
        try {
            AvatarPathUtils.saveImage(ImageUtils.handleSamplingAndRotationBitmap(context, getUriByFileProvider(context, file)),
                    file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }




    public static void wakeScreen(Context context) {
    }

    public static void startLabelActivity(IBaseActivity parent){
        // Label screen, no result expected; a null parent is logged.
        if(parent != null) {
            Intent labelIntent = new Intent(parent.getContext(), LabelActivity.class);
            startActivityDefault(parent.getActivity(), labelIntent);
        } else {
            Logger.w(logTag, "parent activity is null return");
        }
    }


    public static void startNewBroadcastActivity(Activity parent, ArrayList<String> usernameList) {
        // New broadcast screen with the chosen user names.
        Intent i = new Intent(parent, NewBroadcastActivity.class);
        i.putExtra("aim_user_list", usernameList);
        parent.startActivity(i);
    }


    public static void startOrgEditActivity(String purpose,Activity parent){
        // Organization edit screen with the purpose extra; a null parent is logged.
        if(parent != null) {
            Intent orgEditIntent = new Intent(parent, OrganizationEditActivity.class);
            orgEditIntent.putExtra("purpose", purpose);
            parent.startActivity(orgEditIntent);
        } else {
            Logger.w(logTag, "parent activity is null return");
        }
    }

    public static void startQRCodeActivity(Activity mContext,String qrType,String qrName, String qrInfo) {
        // QR code screen for the given type, name and info, no result expected.
        Intent intent = new Intent();
        intent.setClass(appContext, QRCodeActivity.class);
        intent.putExtra("type", qrType);
        intent.putExtra("info", qrInfo);
        intent.putExtra("name", qrName);
        startActivityDefault(mContext,intent);
    }


    public static void startSearchActivity(Activity parent, String searchType, boolean isClassify){
        Intent searchIntent = new Intent(parent, SearchActivity.class);
        searchIntent.putExtra("search_type", searchType);
        searchIntent.putExtra("EXTRA_IS_CLASSIFY", isClassify);
        parent.startActivity(searchIntent);
        parent.overridePendingTransition(0, 0);
    }


    public static void startSelectGroupMembers4DLP(IBaseActivity mBase, String aimGroup,
                                                   ArrayList<String> forbiddenList, int maxCount
                                                   ) {
        Intent intent = new Intent();
        intent.setClass(appContext, UserListActivity.class);
        intent.putExtra("purpose", "select_any_users");
        intent.putExtra("aim_group", aimGroup);
        intent.putExtra("radioMode", false);
        intent.putStringArrayListExtra("forbidden_list", forbiddenList);
        intent.putExtra("EXTRA_INT_MAX_COUNT", maxCount);
        intent.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER",true);
        intent.putExtra("extra_back_text", mBase.getString(R.string.group_member));
        intent.putExtra("extra_data_source","ds_group_members");
        intent.putExtra("extra_remove_me",true);
        startActivityForResultWithCode(mBase.getActivity(), intent, 16);
    }







    public static void startShareWebViewActivity(Akeychat.AKWebShare share,Activity parent) {
        // Web view for a shared web page, passing the share object; null arguments are logged.
        if (parent != null && share != null) {
            Intent adIntent = new Intent(parent, WebViewActivity.class);
            adIntent.putExtra("purpose", "ak-share-web");
            adIntent.putExtra("ak-s-w-k", share);
            parent.startActivity(adIntent);
        } else {
            Logger.w(logTag, "illegal params for start article activity");
        }
    }


    public static void startSonicWebActivity(String url, int contentId, Activity parent) {
        if (parent != null && url != null) {
            return;
        }
        Logger.w(logTag, "illegal params for start article activity");
    }


    public static void startVideoPreviewActivity(Activity parent, ChatMessage msg) {
        // The message is put in the temporary store and referenced by unique id.
        Intent intent = new Intent();
        MessageManager.addOneMsgIntoTmp(msg);
        intent.putExtra("message.im.key", msg.getUniqueId());
        intent.setClass(appContext, VideoPreviewActivity.class);
        parent.startActivity(intent);
    }

    @SuppressLint("CheckResult")
    public static void startVideoRecord(IBaseActivity baseActivity) {
        // Needs both CAMERA and RECORD_AUDIO; RxPermissions emits true only when every requested
        // permission is granted. MediaRecorderActivity then opens for result code 14 without
        // animation; a denial is only logged.
        if(baseActivity == null) {
            Logger.w(logTag, "illegal activity");
            return;
        }
        baseActivity.getRxPermissions().request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
            if (granted) {
                Intent intent = new Intent();
                intent.setClass(appContext, MediaRecorderActivity.class);
                baseActivity.getActivity().startActivityForResult(intent, 14);
                baseActivity.getActivity().overridePendingTransition(0, 0);
            } else {
                Logger.w(logTag, "permission denied");
            }
        });
    }

    public static void startVoIPInviteActivity(Activity src,String groupName){
        // UserListActivity in voip_invite mode for the group.
        Intent voipInviteIntent = new Intent(src, UserListActivity.class);
        voipInviteIntent.putExtra("purpose", "voip_invite");
        voipInviteIntent.putExtra("aim_group", groupName);
        src.startActivity(voipInviteIntent);
    }

    public static void startVoterActivity(Activity activity,long voteId, GroupUser voter,String groupJID) {
        // A vote id of -1 opens nothing.
        if (-1 == voteId) {
            return;
        }
        Intent intent = new Intent(activity, VoterActivity.class);
        intent.putExtra("aim_user", voter.getName());
        intent.putExtra("aim_group", groupJID);
        intent.putExtra("vote_id", voteId);
        activity.startActivity(intent);
    }

    public static void startWebActivity(String url, Activity parent) {
        // Web view with purpose "ak-url"; the bot-menu, workspace and ZM variants below differ
        // only in purpose and extras. A null url or parent is logged.
        if (parent != null && url != null) {

            Intent adIntent = new Intent(parent, WebViewActivity.class);
            adIntent.putExtra("purpose", "ak-url");
            adIntent.putExtra("ak-url-k", url);
            parent.startActivity(adIntent);
        } else {
            Logger.w(logTag, "illegal params for start article activity");
        }
    }

    public static void startWebActivityForBotMenu(String url, Activity parent) {
        if (parent != null && url != null) {
            Intent adIntent = new Intent(parent, WebViewActivity.class);
            adIntent.putExtra("purpose", "bot-menu");
            adIntent.putExtra("ak-url-k", url);
            parent.startActivity(adIntent);
        } else {
            Logger.w(logTag, "illegal params for start bot menu activity");
        }
    }
    public static void startWebActivityForWorkSpace(String url, Activity parent) {
        if (parent != null && url != null) {

            Intent adIntent = new Intent(parent, WebViewActivity.class);
            adIntent.putExtra("purpose", "work-space");
            adIntent.putExtra("ak-url-k", url);
            parent.startActivity(adIntent);
        } else {
            Logger.w(logTag, "illegal params for start workspace activity");
        }
    }



    public static void startZMWebActivity(String url, Activity parent,String name,String type) {
        // Like startWebActivity, but also passes a name and a chat type.
        if (parent != null && url != null) {
            Intent adIntent = new Intent(parent, WebViewActivity.class);
            adIntent.putExtra("purpose", "ak-url");
            adIntent.putExtra("ak-url-k", url);
            adIntent.putExtra("name-key", name);
            adIntent.putExtra("chat_type", type);
            parent.startActivity(adIntent);
        } else {
            Logger.w(logTag, "illegal params for start article activity");
        }
    }

    public static void toRecentChatListForTransmit(IBaseActivity parent){
        // Forward target picker for several messages, result code 19. Its purpose value is the
        // same marker that doTransmitMessages passes to the chat screen.
        Intent intent = new Intent();
        intent.setClass(appContext, RecentChatListActivity.class);
        intent.putExtra("purpose", "dHJhbnNtaXRfbXNncw==");
        startActivityForResultWithCode(parent.getActivity(), intent, 19);
    }









    public static void watchSomeoneMsg(User u, Activity parent, Group group) {
        // Opens the group chat filtered to one member's messages through watch_sb_msg_key; null
        // arguments are logged.
        if (u != null && parent != null && group != null) {
            Intent intent = new Intent();
            intent.setClass(parent, GroupChatActivity.class);
            intent.putExtra("message.prop.chattype", "group");
            intent.putExtra("aim_group", group.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("watch_sb_msg_key", u.getJID());
            intent.putExtra("start_mode_key", AKeyManager.isSecurity());
            parent.startActivity(intent);
        } else {
            Logger.w(logTag, "user is null,watch failed.");
        }
    }




    static void throwQrCodeReadError(ObservableEmitter emitter) throws Exception {
        throw new RuntimeException(ResourceUtils.getStrByResId(R.string.can_read_info_from_qr_code));
    }

    public static int dp2Px(int dp) {
        // Converts with the density read at class load; at density 2.75, 10 dp gives
        // Math.round(27.5) = 28 px.
        return Math.round(dp * density);
    }






    /**
     * 带有对话框选择界面的一些信息处理
     */
    public static void doAddOrCancelSpecialAttentionOperation(
            final ArrayList<OperationItem> attentionStrs, final User member,
            final Activity activity, final Group group) {
        // Adds a special-attention toggle for any member other than the current user, then shows
        // every collected item in a platform list dialog. Tapping row `which` runs the
        // OperationItem at the same index. AutoSize adaptation is cancelled for the activity
        // before the dialog is built. Null arguments are logged and nothing is shown.
        if (member == null || group == null || activity == null || attentionStrs == null) {
            Logger.w(logTag, "some var is null,pls check them-do add-or cancel");
            return;
        }
        final String option;
        if (!AppConfigManager.getInstance().getUsername().equals(member.getName())) {
            if (group.isMemberInAttentionList(member.getName())) {
                option = activity
                        .getString(R.string.cancel_attention_list);
                attentionStrs
                        .add(new OperationItem(
                                option,
                                () -> GroupManager.getInstance()
                                        .cancelGroupMemebrIntoSpecialAttentionList(
                                                group, member.getName(),
                                                "GroupInfoActivity")

                        ));
            } else {
                option = activity.getString(R.string.add_attention_list);
                attentionStrs
                        .add(new OperationItem(option,
                                () -> GroupManager.getInstance()
                                        .addGroupMemebrIntoSpecialAttentionList(
                                                group, member.getName(),
                                                "GroupInfoActivity")));
            }
        }
        String[] attentinStr = new String[attentionStrs.size()];
        int i = 0;
        for (OperationItem curr : attentionStrs) {
            attentinStr[i] = curr.getmName();
            i++;
        }
        AutoSize.cancelAdapt(activity);
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(activity).setItems(
                attentinStr,
                (dialog, which) -> {
                    OperationItem curHandler = attentionStrs
                            .get(which);
                    curHandler.doOperation();
                });

        dialogBuilder.show();
    }





    static void throwCannotReadCard(ObservableEmitter emitter) throws Exception {
        throw new RuntimeException(ResourceUtils.getStrByResId(R.string.can_read_info_from_card));
    }

    public static String getAPKSignature() {
        // Signature of the app's package as read by SignatureUtils.
        return SignatureUtils.getSignature(AppContext.get(), AKApplication.getAsimPackageName());
    }

    public static String getArticleUrl(String fileName) {
        // Same rule as getDownloadUrl, for article files.
        String path = null;
        if (fileName == null) {
            new Exception("pls-check-your-code-for-null-ku").printStackTrace();
            return null;
        }
        if (fileName.startsWith("http://") || fileName.startsWith("https://"))
            path = fileName;
        else
            path = FileUtils.getArticleUrlByKey(fileName);
        return path;
    }

    public static String getAttachUploadDes(Akeychat.OpBaseResult result, Context context) {
        // Only the result's description is returned.
        return result.getDescription();
    }

    public static Bitmap getBitmapByBase64Data(String data) {
        // Decodes the data URI payload after "base64," (7 characters) into a Bitmap. A decode
        // failure leaves an empty byte array for bytesToBitmap. Strings that are not Base64 data
        // URIs give null.
        if (data.startsWith("data:") && data.contains("base64,")) {
            String base64Str = data.substring(data.indexOf("base64,") + 7);
            byte[] bytes = new byte[0];
            try {
                bytes = Base64Codec.decode(base64Str);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return AvatarPathUtils.bytesToBitmap(bytes);
        }
        return null;
    }

    public static Observable<Bitmap> getBitmapByBase64DataWithRX(String data) {
        // http and https sources are fetched through AvatarManager, and anything else is decoded
        // as a data URI; both run on the subscribing thread. A null bitmap becomes an
        // AKStrException error, which logRXException would show as a toast.
        return Observable.just(data).flatMap((src) -> {
            Bitmap bitmap;
            if (!src.startsWith("http://") && !src.startsWith("https://")) {
                bitmap = getBitmapByBase64Data(src);
            } else {
                bitmap = AvatarManager.getInstance().getBitmapFromUrl(data);
            }
            if (bitmap == null) {
                return Observable.error(new AKStrException("null bitmap"));
            }
            return Observable.just(bitmap);
        });
    }








    /**
     * save web view image to local disk
     *
     * @param bitmap      image to save
     * @param contentType content type of the image, jpg is used when it is null
     * @return observable of the saved file path
     */
    public static Observable<String> saveWebViewBitmap(Bitmap bitmap, String contentType) {
        // Saves a web view image for the user. It is written to the save-attachment folder, named
        // by the bitmap's hashCode, and registered in the media store, with a "gif" suffix marking
        // it as a GIF. The suffix is contentType after its first six characters; null gives "jpg".
        return Observable.just(bitmap).map(bmp -> {
            String suffix = "jpg";
            if (null != contentType) {
                suffix = contentType.substring(6);
            }
            boolean isGif = suffix.toLowerCase().contains("gif");
            String absolutePath = FileUtils.getSaveAttachImagePath() + bmp.hashCode() + "." + suffix;
            AvatarPathUtils.saveImage(bmp, absolutePath);

            FileUtils.insertIntoMediaStore(appContext, false, isGif, absolutePath, System.currentTimeMillis());

            return absolutePath;
        });
    }





    /**
     * * set hint for search edit text
     *
     * @param searchText search edittext
     */
    public static void setSearchBoxHint(EditText searchText) {
        // Hint with a leading search icon: the first character of " " + hint is covered by an
        // ImageSpan sized to the drawable's minimum bounds.
        Context context = searchText.getContext();
        String hintText = context.getString(R.string.search);
        Drawable searchIcon = context.getResources().getDrawable(R.drawable.search_icon);
        searchIcon.setBounds(0, 0, searchIcon.getMinimumWidth(),
                searchIcon.getMinimumHeight());
        /* Set icon as the first char */
        ImageSpan span = new ImageSpan(searchIcon);
        SpannableStringBuilder builder = new SpannableStringBuilder(" " + hintText);
        builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        searchText.setHint(builder);
    }

    /**
     * set text color by color resource id
     *
     * @param textView to set color
     * @param color    color
     */
    public static void setTextColor(TextView textView, int color) {
        // API 23 and newer use the theme-aware getColor with no theme; null views are ignored.
        if (textView == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(textView.getResources().getColor(color, null));
        } else {
            textView.setTextColor(textView.getResources().getColor(color));
        }
    }

    /**
     * show dialog for user choose send picture action
     */
    public static void showDialogChooseImage(IBaseActivity baseActivity) {
        showDialogChooseImage(baseActivity, null);
    }






    /**
     * only logs that the sip time limit was reached
     *
     * @param activity activity
     */
    public static void showSipTimesUpLimitDialog(Activity activity) {
        Logger.w(logTag, "show sip time up");
    }

    /**
     * only logs that the remote destroy limit was reached
     */

    public static void showRemoteDestroyTimesUpLimitDialog(Activity activity) {
        Logger.w(logTag, "show remote destroy");
    }

    /**
     * only logs that the unstable limit was reached
     */
    public static void showUnstableTimesUpLimitDialog(Activity activity) {
        Logger.w(logTag, "show unstable time up");
    }

    /**
     * start user list activity for selecting users of the 61 suo level
     *
     * @param baseActivity  base activity
     * @param forbiddenList users that can not be selected
     * @param maxCount      max count of selected users
     * @param clearSelected clear the selected users
     * @param level         level
     * @param curUser       current user
     */
    public static void start61SuoSelectUserActivity(IBaseActivity baseActivity, ArrayList<String> forbiddenList, int maxCount, boolean clearSelected, String level,
                                                    String curUser) {
        // UserListActivity in select_any_users mode with the is_61_suo flag and the level and
        // current-user extras, result code 16.
        Intent intent = new Intent();
        intent.setClass(appContext, UserListActivity.class);
        intent.putExtra("purpose", "select_any_users");
        intent.putExtra("is_61_suo", true);
        intent.putExtra("key_61_suo_level", level);
        intent.putExtra("key_61_suo_cur_user", curUser);
        intent.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", clearSelected);
        intent.putExtra("EXTRA_INT_MAX_COUNT", maxCount);
        intent.putStringArrayListExtra("forbidden_list", forbiddenList);
        startActivityForResultWithCode(baseActivity.getActivity(), intent, 16);
    }

    /**
     * start chat activity by params
     * @param aimId        JID of aim user
     * @param chatType     chat type
     * @param highLightMsg highLight msg
     * @param activity     last activity
     */
    public static void startAChatActivity(String aimId, int chatType, String[] highLightMsg, Activity activity) {
        // highLightMsg must hold at least one element; the first is the id of the message to
        // scroll to. chatType 1 opens a single chat with the name turned into a JID. 2 opens a
        // group chat with the simple name expanded. 3 opens a channel chat with the id as given.
        // CLEAR_TOP reuses an open chat screen.
        Intent intent = new Intent();
        intent.putExtra("will_position_msg_id",highLightMsg[0]);
        if (chatType == 1) {
            intent.putExtra("aim_user", ResourceUtils.getJidByName(aimId));
            intent.putExtra("message.prop.chattype", "single");
            intent.setClass(appContext, ChatActivity.class);
        } else if (chatType == 2) {
            intent.putExtra("aim_group", ResourceUtils.getGroupNameBySimpleName(aimId));
            intent.putExtra("message.prop.chattype", "group");
            intent.setClass(appContext, GroupChatActivity.class);
        }else if(chatType == 3){

            intent.putExtra("aim_user", aimId);
            intent.putExtra("message.prop.chattype", "channel");
            intent.setClass(appContext, ChatActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_mode_key",AKeyManager.isSecurity());
        activity.startActivity(intent);
    }


    /**
     * start activity without animation
     *
     * @param activity last activity
     * @param intent   intent to start
     */
    public static void startActivityWithoutAnimation(Activity activity, Intent intent) {
        // Null arguments are logged; otherwise the activity starts with no transition animation.
        if (null == activity || null == intent) {
            Logger.w(logTag, "illegal params:" + activity + "," + intent);
            return;
        }

        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);

    }

    /**
     * start article list activity
     * @param activity last activity
     * @param identity public user id
     */
    public static void startArticleListActivity(Activity activity, String identity) {
        // Article list screen for the given identity, no result expected.
        Intent it = new Intent(activity, ArticleListActivity.class);
        it.putExtra("12CFF710F2357181", identity);
        startActivityDefault(activity, it);
    }

    /**
     * start view for article message
     * @param articleMsgInfo articleMsgInfo
     * @param activity       last activity
     */
    public static void startArticleViewActivity(IMMessage.ArticleMsgInfo articleMsgInfo, Activity activity) {
        // Article web view; the article object travels in the intent. Null arguments are logged.
        if (null == activity || null == articleMsgInfo) {
            Logger.w(logTag, "illegal params for start article activity");
            return;
        }

        Intent it = new Intent(activity, WebViewActivity.class);
        it.putExtra("purpose", "5ededa3c69349f30");
        it.putExtra("a-m-k", articleMsgInfo);
        activity.startActivity(it);
    }

    /**
     * start bot info activity
     *
     * @param activity base activity
     * @param botId JID
     */
    public static void startBotInfoActivity(Activity activity, String botId) {
        // Bot info screen for the bot id, no result expected.
        Intent intent = new Intent(activity, BotInfoActivity.class);
        intent.putExtra("40AD75F28615AD86", botId);
        startActivityDefault(activity, intent);
    }

    /**
     * get unread bot list activity
     * @param activity last activity
     */
    public static void startBotListActivity(Activity activity) {
        startActivityDefault(activity,new Intent(activity, BotListActivity.class));
    }

    /**
     * start channel info activity
     *
     * @param activity base activity
     * @param channelId JID
     */
    public static void startChannelInfoActivity(Activity activity, String channelId) {
        // Channel info screen, using the same extra key as the article list.
        Intent intent = new Intent(activity, ChannelInfoActivity.class);
        intent.putExtra("12CFF710F2357181", channelId);
        startActivityDefault(activity, intent);
    }

    /**
     * * get unread channel list activity
     * @param activity last activity
     */
    public static void startChannelListActivity(Activity activity) {
        startActivityDefault(activity,new Intent(activity, ChannelListActivity.class));
    }

    /**
     * * start eim choose department activity
     * @param baseActivity base activity
     */
    public static void startChooseDepartmentActivity(IBaseActivity baseActivity) {
        Intent intent = new Intent();
        // Organization picker in choose_department mode.
        intent.setClass(appContext, OrganizationSelectActivity.class);
        intent.putExtra("purpose", "choose_department");
        startActivityDefault(baseActivity.getActivity(), intent);
    }


    /**
     * start file download activity
     *
     * @param baseActivity   base activity
     * @param defaultFragmentIndex The index of default fragment you want to show.
     */
    public static void startFileDownloadActivity(IBaseActivity baseActivity, int defaultFragmentIndex) {
        // File download screen opened on the given fragment index; a null activity is logged.
        if (null == baseActivity) {
            Logger.w(logTag, "illegal params for start article activity");
            return;
        }

        Intent downFileIntent = new Intent(baseActivity.getContext(), FileDownloadActivity.class);
        downFileIntent.putExtra("DEFAULT_FRAGMENT", defaultFragmentIndex);
        startActivityDefault(baseActivity.getActivity(), downFileIntent);
    }

    /**
     * start file pick activity
     *
     * @param activity base activity
     */
    public static void startFilePickActivity(Activity activity, String fileType) {
        AKApplication.isPickingFile = true;
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            if (fileType == null) {
                intent.setType("*/*");//通用类型
            } else {
                intent.setType(fileType);
            }
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, 13);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * start group review activity
     *
     * @param baseActivity base activity
     * @param groupId      groupId
     */
    public static void startGroupReviewActivity(IBaseActivity baseActivity, String groupId) {
        // Review screen for the group, no result expected.
        Intent intent = new Intent(baseActivity.getActivity(), GroupReviewActivity.class);
        intent.putExtra("aim_group", groupId);
        startActivityDefault(baseActivity.getActivity(), intent);
    }

    /**
     * start image view activity for open file path
     * @param activity last activity
     * @param filePath absolute file path
     */
    public static void startImageActivityOpenFile(Activity activity, String filePath) {
        startImageActivity(activity, filePath, "file");
    }

    /**
     * start image view activity for open http uri
     * @param activity last activity
     * @param uri aim uri
     */
    public static void startImageActivityOpenHttp(Activity activity, String uri) {
        startImageActivity(activity, uri, "http");
    }

    public static void doTransmitArticle(final IMMessage.ArticleMsgInfo info
            , final String with
            , Activity ac
            , String chatType) {
        // Checks send permission for an article and shows a refusal as a toast. On success the
        // chat opens with an article message generated for the target.
        String result = checkSendMessagePermission(with,chatType,"articles", "never_burn");
        if(!"C-S-M-P".equals(result)){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(result));
            return;
        }
        startChatActivity(ac, with ,
                MessageManager.generateOneArticleMessage(info,chatType,with),
                chatType, null);
    }

    public static boolean doTransmitMessages(List<ChatMessage> selectMsgs, String with, IBaseActivity ac, String chatType){
        // Checks every selected message; the first refusal shows its reason and returns false with
        // nothing opened. When all pass, the chat opens with the transmit purpose and the current
        // activity finishes.
        for(ChatMessage message:selectMsgs){
            String result = checkSendPermissionAndChatMessageExist(with,chatType,message.getType(),message.getDestroy(),message.getUniqueId(),message.isNeedCheckWhetherMsgExist());
            if(!"C-S-M-P".equals(result)){
                ac.showToast(result);
                return false;
            }
        }
        startChatActivity(ac.getActivity() , with , null, chatType, "dHJhbnNtaXRfbXNncw==");
        ac.getActivity().finish();
        return true;
    }

    public static void doTransmitMsg(final ChatMessage message, final String with, Activity ac
            , final String chatType, final boolean isNeedAsim) {
        // Observable.just evaluates its argument at once, so the permission and existence check
        // runs on the calling thread. Only TransmitMsgMapper runs on io, and TransmitMsgObserver
        // gets the result on the main thread.
        Observable.just(checkSendPermissionAndChatMessageExist(with,chatType,message.getType(), message.getDestroy(), message.getUniqueId(), isNeedAsim)).map(new TransmitMsgMapper(message)).subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new TransmitMsgObserver(ac,with,message,chatType));
    }

    /*生成图片的缩略图数据，主要是将大图处理成
     *一个缩略图，然后返回缩略图的信息
     * imageAbsPath location of image file
     */
    public static ThumbnailInfo generateAKImageThumb(String imageAbsPath) {
            // Writes a thumbnail beside the image with ".thumb" appended ("a.jpg" gives
            // "a.jpg.thumb"), sized by calculateThumbnailSize. It returns the thumbnail's actual
            // width, height and path, or null when the image cannot be read.
            String thumbPath = imageAbsPath + ".thumb";
            Bitmap bm = FileUtils.readBitmapFromLocalFile(imageAbsPath);
            if (bm == null) {
                Logger.w(logTag, "load thumbnail failed");
                return null;
            }
            int[] sizes = calculateThumbnailSize(bm.getWidth(), bm.getHeight());
            Bitmap thumb = AvatarPathUtils.zoomBitmap(bm, sizes[0], sizes[1]);
            AvatarPathUtils.saveImage(thumb, thumbPath);
            return new ThumbnailInfo()
                    .setWidth(thumb.getWidth())
                    .setHeight(thumb.getHeight()).setThumbnailPath(thumbPath);

    }

    /**
     * Starts the file picker after screen-specific checks. In ChatActivity, a file for the
     * customer-service account is refused with a toast naming that account. Chat, group chat and
     * broadcast screens refuse files in burn_after_read or antiShot mode, while AChatActivity
     * skips both checks. Then WRITE_EXTERNAL_STORAGE is requested and the picker opens; other
     * activity types do nothing.
     */
    @SuppressLint("CheckResult")
    public static void handleFileSendAction(final IBaseActivity baseActivity2, String currentJid) {
        Activity curA = baseActivity2.getActivity();
        if (curA instanceof ChatActivity || curA instanceof GroupChatActivity) {// 单聊和群聊需要加密得话
            if ((curA instanceof ChatActivity) && isAKeyAssistant(currentJid)) {
                User u = ContactManager.getInstance().getUserInfoByName(currentJid);
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(String.format(baseActivity2.getString(R.string.un_customer_service_sendfile),
                        u.getDisplayName())));
                return;
            }
            String destroy = ((BaseChatActivity) curA).getDestroy();
            if ("burn_after_read".equals(destroy) || "antiShot".equals(destroy))
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(baseActivity2.getString(R.string.files_not_suport_burn)));
            else
                baseActivity2.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                        granted -> {
                            if (granted) {
                                startFilePickActivity(baseActivity2.getActivity(), null);
                            } else {
                                handleStorageDenied(baseActivity2);
                            }
                        }
                );
        } else if (curA instanceof AChatActivity)//自定义聊天界面不需要考虑加密与否
            baseActivity2.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                    granted -> {
                        if (granted) {
                            startFilePickActivity(baseActivity2.getActivity(), null);
                        } else {
                            handleStorageDenied(baseActivity2);
                        }
                    }
            );
        else if (curA instanceof NewBroadcastActivity) {
            String destroy = ((NewBroadcastActivity) curA).getDestroy();
            if ("burn_after_read".equals(destroy) || "antiShot".equals(destroy))
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(baseActivity2.getString(R.string.files_not_suport_burn)));
            else
                baseActivity2.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                        granted -> {
                            if (granted) {
                                startFilePickActivity(baseActivity2.getActivity(), null);
                            } else {
                                handleStorageDenied(baseActivity2);
                            }
                        }
                );
        }
    }

    public static void dispatchBotMsg(String from, boolean addShowLog) {
        // Posts a bot notification unless the sender is the chat currently open. The full from
        // value is compared, and the bot is found by its local part.
        String uid = from;
        if (TextUtils.isEmpty(uid)){
            Logger.w(logTag,"from is null");
            return;
        }

        final String curChatId = AKApplication.getsCurrentChatUser();
        if (!uid.equals(curChatId)) {
            Logger.d(logTag,"new message notice from " +
                    uid + " dispatch,current chat user:" + curChatId);
            BotInfo user = BotManager.getSingleton().getBotByName(uid.split("@")[0]);
            FriendNoticeManager.getInstance().dispatchBotMessageNotify(user, addShowLog);
        }
    }

    public static void dispatchChannelMsg(String from, boolean addShowLog) {
        // Channel counterpart of dispatchBotMsg.
        String uid = from;
        if (TextUtils.isEmpty(uid)){
            Logger.w(logTag,"from is null");
            return;
        }

        final String curChatId = AKApplication.getsCurrentChatUser();
        if (!uid.equals(curChatId)) {
            Logger.d(logTag,"new message notice from " +
                    uid + " dispatch,current chat user:" + curChatId);
            ChannelInfo user = ChannelManager.getSingleton().getChannelByName(uid.split("@")[0]);
            FriendNoticeManager.getInstance().dispatchChannelMessageNotify(user, addShowLog);
        }
    }

    public static void dispatchNotificationMsg(ChatMessage message,boolean addShowLog) {
        // No current-chat check here: every non-null message is passed to FriendNoticeManager.
        if (message == null){
            Logger.w(logTag,"from is null");
            return;
        }
            FriendNoticeManager.getInstance().dispatchNotificationNotify(message, addShowLog);
    }

    public static void dispatchSingleMsg(String from, boolean addShowLog, boolean isNeedBeep) {
        // Single-chat counterpart of dispatchBotMsg; the beep flag is passed on, and the user is
        // found among the contacts by the full from value.
        String uid = from;
        if (TextUtils.isEmpty(uid)){
            Logger.w(logTag,"from -single is null");
            return;
        }

        final String curChatId = AKApplication.getsCurrentChatUser();
        if (!uid.equals(curChatId)) {
            Logger.d(logTag,"new message notice from " +
                    uid + " dispatch,current chat user:" + curChatId);
            User user = ContactManager.getInstance().getUserIncontacters(uid);
            FriendNoticeManager.getInstance().dispatchIMMessageNotify(
                    user, false, addShowLog, isNeedBeep);
        }
    }

    static public Observable<Object> recogniseCardInfo(IMMessage.CardInfo info, IBaseActivity baseActivity)  {
        // Resolves a card to a User, Group, ChannelInfo or BotInfo Observable, following the same
        // rules as handleQRCodeData, after first showing a progress dialog. Contact and group
        // lookups run here on the calling thread, before any Observable exists. Channels and bots
        // are searched on the server and matched by innerId. Unmatched types, a group lookup
        // without an effective connection, and an unexpected result all end in
        // UnresolvedCardOnSubscribe.
        Logger.i(logTag,"recognise card info:"+info.toString());
        String aimType = info.type;
        String jid = info.jid;
        String simpleName = info.userName;
        User u = null;
        baseActivity.showPGDialog(null, ResourceUtils.getStrByResId(R.string.searching),true);

        if ("single".equals(aimType)) {

            if (null != simpleName) {
                User user = ContactManager.getInstance().getContacterByUserName(simpleName);
                if (null != user) {
                    return   Observable.create(emitter -> {
                        emitter.onNext(user);
                        emitter.onComplete();
                    });
                }
                u = ContactManager.getInstance().getOneStrangerFormServer(simpleName);
            }

            if (u == null && null != jid)
                u = ContactManager.getInstance().queryUserFromServer(jid);

            if (u == null) {
                Logger.w(logTag, "  searchedUser is null ");
                return Observable.create(UserNotFoundOnSubscribe.INSTANCE);
            }

            String key = u.getName();

            if (!ContactManager.getInstance().contactersContainsKey(key)) {
                ContactManager.getInstance().addOneStrangerIntoRam(u);
            }

            User finalU = u;

            return Observable.create(emitter -> {
                emitter.onNext(finalU);
                emitter.onComplete();
            });
        }
        if ("group".equals(aimType)) {
            Group group = GroupManager.getInstance().getGroupBySimpleName(simpleName);
            if (group != null) {

                return  Observable.create(emitter -> {
                    emitter.onNext(group);
                    emitter.onComplete();
                });
            } else {
                if(ConnectionManager.Companion.getInstance().isEffective()) {
                    Object temp = GroupManager.getInstance().queryStrangeGroupFromServer(simpleName);

                    if(temp instanceof SparseArray){
                        // A SparseArray result is looked up by the hashCode of the group's local
                        // part; a missing entry becomes a not_find_group error once subscribed.
                        final Group finalGroup = (Group)((SparseArray) temp).get(simpleName.split("@")[0].hashCode());
                        return Observable.create(emitter -> {
                            if(null == finalGroup){
                                throw new RuntimeException(ResourceUtils.getStrByResId(R.string.not_find_group));
                            }
                            emitter.onNext(finalGroup);
                            emitter.onComplete();
                        });
                    }
                    if(temp instanceof String){
                        return  Observable.create(new GroupQueryFailedOnSubscribe(temp));
                    }

                }
            }
        }else if("channel".equals(aimType)){
            // Only a channel whose innerId equals simpleName exactly is emitted. Other search hits
            // are ignored; with none, the card cannot be read.
            return ChannelManager.getSingleton().searchChannelFromServer(simpleName, Akeychat.ChannelQueryRequestType.ChannelInnerIdType).map(cis -> {
                for(ChannelInfo ci:cis){
                    if(simpleName.equals(ci.innerId)) return ci;
                }
                throw new RuntimeException(ResourceUtils.getStrByResId(R.string.can_read_info_from_card));
            });
        }else if("bot".equals(aimType)){
            return BotManager.getSingleton().searchBotFromServer(simpleName, Akeychat.BotQueryRequestType.BotInnerIdType).map(cis -> {
                for(BotInfo ci:cis){
                    if(simpleName.equals(ci.innerId)) return ci;
                }
                throw new RuntimeException(ResourceUtils.getStrByResId(R.string.can_read_info_from_card));
            });
        }

        return Observable.create(UnresolvedCardOnSubscribe.INSTANCE);
    }

    static Object asObject(ResultData result) throws Exception {
        // Returns the result unchanged, typed as Object.
        return result;
    }

    public static ChatMessage generateChatMessageByShareContent(String mimeType, String text, String to, String chatType, Intent intentData) {

        ChatMessage message;
        if (mimeType != null && mimeType.contains("image")) {
            String srcImg = prepareImageFileBeforeSend(text);
            Logger.i(logTag, "we send image path:" + srcImg);
            message = MessageManager.generateOneImageMessage(srcImg, to,chatType, "", "never_burn",0,null,null);
            ThumbnailInfo childMsgThumb = ChatUtils.generateAKImageThumb(srcImg);
            Attachment at = message.getAttachment();
            at.setThumbUri(childMsgThumb.thumbnailPath);
            at.setWidth(childMsgThumb.width + StringUtils.getEmptyString());
            at.setHeight(childMsgThumb.height + StringUtils.getEmptyString());
        }else if (mimeType != null && mimeType.contains("text") && TextUtils.isEmpty(text)){
            String txt = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ClipData clipData = intentData.getClipData();
                if (clipData != null && clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item != null && item.getText() != null) {
                        txt = item.getText().toString();
                    }
                }
                if (TextUtils.isEmpty(txt)) {
                    txt = intentData.getExtras().getString(
                            Intent.EXTRA_TEXT);
                }
            } else {
                Bundle extras = intentData.getExtras();
                txt = extras.getString(
                        Intent.EXTRA_TEXT);
            }
            message = MessageManager.generateOneTextMessage(txt,chatType,to,"never_burn",null,"");
        }else{
            Logger.i(logTag,"we get mime type in file br:"+mimeType);
            if (AvatarPathUtils.isImage(text)){
                message = MessageManager.getInstance().generateOneFileMessage(text,to,chatType,"never_burn",null,null,false,false);
            }else {
                message =MessageManager.getInstance().generateOneFileMessage(text,to,chatType,"never_burn",null,null,false,false);
            }
        }

        return message;
    }

    public static ChatMessage generateAKShareMsgByIntent(String to, String chatType, Intent intent){
        // Decodes the intent's ak-data and builds the share message from the resulting JSON;
        // undecodable data gives null.
        String actionData = parseOuterActionData(intent);
        JSONObject json = JSON.parseObject(actionData);
        if (json == null){
            Logger.w(logTag,"illegal data ignore it");
            return null;
        }
       return generateAKShareMsgByJson(to,chatType,json);
    }

    public static ChatMessage generateAKShareMsgByJson(String to, String chatType, JSONObject json){
        // Validates a share payload and builds a web-share message. An app id, content type
        // "webpage", a title and a URL are required, and the app must be known locally through
        // MessageManager.getThirdAppInfo; each failure shows a toast and returns null. Without a
        // thumbnail URL the app logo is used.
        if (json == null){
            Logger.w(logTag,"illegal data ignore it");
            return null;
        }
        String appId = json.getString("ak_share_app_id");
        if (TextUtils.isEmpty(appId)){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.illegal_app_id)));
            return null;
        }
        String contentType = json.getString("ak_share_content_type");
        if (TextUtils.isEmpty(contentType)){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.not_supported_share_content)));
            return null;
        }
        if(!"webpage".equals(contentType)){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.not_supported_share_content)));
            return null;
        }
        String webTitle = json.getString("ak_share_web_title");
        if (TextUtils.isEmpty(webTitle)){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.share_web_info_error)));
            return null;
        }
        String webUrl = json.getString("ak_share_web_url");
        if (TextUtils.isEmpty(webUrl)){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.share_web_info_error)));
            return null;
        }
        String webDes = json.getString("ak_share_web_des");
        if (TextUtils.isEmpty(webTitle)){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.share_web_info_error)));
            return null;
        }
        ThirdAppInfo localThirdAppInfo = MessageManager.getInstance().getThirdAppInfo(appId);
        if (localThirdAppInfo == null){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.illegal_app_id)));
            return null;
        }
        String webThumUrl = json.getString("ak_share_web_thumb");
        if (TextUtils.isEmpty(webThumUrl)){
            webThumUrl = localThirdAppInfo.getAppLogo();
        }
        String appNickName = localThirdAppInfo.getAppName();
        String appIcon = localThirdAppInfo.getSmallAppLogo();
        MessageContent content = new MessageContent();
        content.setChatType(chatType)
                .setWith(to)
                .setMessageContentType(contentType)
                .setAppId(appId)
                .setAppName(appNickName)
                .setAppIcon(appIcon)
                .setWebUrl(webUrl)
                .setWebDes(webDes)
                .setWebThumbUrl(webThumUrl)
                .setWebTitle(webTitle);
        ChatMessage message = MessageManager.generateOneShareWebMessage(content);
        Logger.i(logTag,"check p:"+appId+","+appNickName+","+webTitle+","+webDes+","+webThumUrl+appIcon);
        return message;
    }

    public static void exportCSV(final Group group, Akeychat.MucReviewInfo info, final IBaseActivity ac) {
        // 处理为csv文件
        if (info == null) {
            Logger.w(logTag,"info is empty");
            return;
        }
        if (group == null){
            Logger.w(logTag,"your group is null pls check it");
            return;
        }
        Akeychat.MucReviewResult result = info.getResult();
        if (result == null){
            Logger.w(logTag,"empty result");
            showToast(R.string.nothing_feedback);
            return;
        }
        List<Akeychat.UserMucReviewResult> results = result.getUserReviewResultListList();
        if (results == null  || results.size() == 0){
            Logger.w(logTag,"empty vote list");
            showToast(R.string.nothing_feedback);
            return;
        }
        StringBuilder csvBuilder = null;
        for (Akeychat.UserMucReviewResult curResult : results){
            if (curResult.getMucReviewItemListCount() == 0){
                continue;
            }
            if (csvBuilder == null){
                csvBuilder = new StringBuilder();
                csvBuilder.append(ac.getString(R.string.review_subject)).append(",").append(ac.getString(R.string.review_expert_name));
                for (Akeychat.MucReviewItem item : info.getMucReviewItemListList()){
                    csvBuilder.append(",").append(ResourceUtils.getStrByResId(R.string.review_index_name_x,item.getName(),item.getMaxScore()));
                }
                csvBuilder.append(",").append(ac.getString(R.string.review_feedback)).append("\r\n");
            }
            GroupUser user = group.getMemberByName(curResult.getReviewer());
            if (user == null){
                continue;
            }
            csvBuilder.append(info.getSubject());
            List<Akeychat.MucReviewItem> voteItems = curResult.getMucReviewItemListList();
            csvBuilder.append(",").append(DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(user));
            for (Akeychat.MucReviewItem item : voteItems){
                csvBuilder.append(",").append(item.getCurrentScore());
            }
            csvBuilder.append(",").append(curResult.getFeedback()).append("\r\n");
        }
        if (csvBuilder == null){
            showToast(R.string.nothing_feedback);
            return;
        }
        String csvFileName = handleFileName(info.getSubject());
        if (csvFileName.length() > 64){
            csvFileName = csvFileName.substring(0,64);
        }
        String fileName = String.format(ResourceUtils.getStrByResId(R.string.review_index_x_sub),csvFileName);
        String parentPath = FileUtils.getFilePathByWith(group.getName());
        File file = new File(parentPath + fileName);
        int count = 1;
        while(file.exists()){
            fileName = String.format(ResourceUtils.getStrByResId(R.string.review_index_x_sub),csvFileName+"-"+count);
            count++;
            file = new File(parentPath + fileName);
        }
        try {
            FileUtils.createNewFile(file);
            // 文件开头写入 UTF-8 BOM
            final byte[] byteMark = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(byteMark);
            OutputStreamWriter writer = new OutputStreamWriter(fos, "utf-8");
            writer.write(csvBuilder.toString());
            writer.flush();
            fos.close();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(logTag,"export csv file exception");
        }
        ChatMessage message = MessageManager.getInstance().generateOneFileMessage(file.getAbsolutePath(),null,null,"never_burn","",null,false,false);
        prepareTransmitMsg(message,ac.getActivity());
    }

    /**
     * send chat message by AKShare content
     *
     * @param akShareContent akShareContent
     */
    public static void sendAKShareContent(ActivitySupport activitySupport, String aimId, String chatType, Intent akShareContent) {
        // The message is built when subscribed; a null result completes without items, so nothing
        // is sent.
        Observable<ChatMessage> messages = Observable.create(e -> {
            ChatMessage message = generateAKShareMsgByIntent(aimId, chatType, akShareContent);
            if (null != message) e.onNext(message);
            e.onComplete();
        });

       sendMessagesWithPermissionCheck(messages,activitySupport,aimId,chatType);
    }

    /**
     * send AkeyIM message
     *
     * @param aimIdStr    aim id
     * @param contentURI  content uri intent
     * @param contentType content type
     * @param chatType    char type
     */
    public static void sendAkeyIMMessage(ActivitySupport activitySupport, String aimIdStr, Uri contentURI, String contentType, String chatType,
                                         Intent intent, boolean isSendImageAsFile) {
        // Text shares without a URI path build the message from the intent's clip data or extras.
        // Other shares resolve the URI to a local file first. A message is built only when
        // isSendImageAsFile is true; false ends in a forbidden_send_file error. Both paths go
        // through the permission check.
        boolean isText = null != contentType && contentType.contains("text");
        Observable<ChatMessage> messages;
        if (isText && (contentURI == null || TextUtils.isEmpty(contentURI.getPath()))) {
            messages  = Observable.create(e -> {
                ChatMessage message = generateChatMessageByShareContent(contentType, null, aimIdStr, chatType, intent);
                e.onNext(message);
                e.onComplete();
            });
        }else {
            messages = getFilePathByUri(activitySupport, contentURI).map(path -> {
                if (!isSendImageAsFile) {
                    throw new IllegalStateException(ResourceUtils.getStrByResId(R.string.forbidden_send_file));
                } else {
                    return generateChatMessageByShareContent(contentType, path, aimIdStr, chatType, intent);
                }
            });

        }
        sendMessagesWithPermissionCheck(messages,activitySupport,aimIdStr,chatType);

    }

    /**
     * * show dialog for kick group member
     *
     * @param kickedUser GroupUser
     * @param group      group
     */
    public static void showKickMemberDialog(GroupUser kickedUser, Group group, IBaseActivity baseActivity) {
        // Confirm dialog for removing a member. On yes, a RunOperationTask asks GroupManager to
        // kick the member's JID from the group.
        if (kickedUser == null || group == null || baseActivity == null) {
            Logger.w(logTag, "some var is null,pls check them");
            return;
        }

        final AKeyDialog chickMemCustomDialog = new AKeyDialog(baseActivity.getActivity());
        chickMemCustomDialog.setTitle(DisplayNameHelper.getUserDisplayNameWithGroupProhibit(kickedUser, group));
        chickMemCustomDialog.setMessage(baseActivity.getString(R.string.kick_member_confirm));
        chickMemCustomDialog.setCanceledOnTouchOutside(true).setPositiveButton(baseActivity.getString(R.string.yes),
                v -> {
                    chickMemCustomDialog.dismiss();

                    RunOperationTask kickMemberTask = new RunOperationTask(() -> {
                        try {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(kickedUser.getUser().getJID());
                            String response = GroupManager.getInstance().kickMemberFromExistGroup(group.getName(), jsonArray);
                            // Only the exact response "kick_failed" counts as failure. Any other
                            // response removes the user from the group's manager map by name; an
                            // exception is told as a failure too.
                            if ("kick_failed" .equals(response)) {
                                de.greenrobot.event.EventBus.getDefault().post(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.kick_failed)));
                            } else {
                                group.getmGroupManagerMap().remove(kickedUser.getName());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            de.greenrobot.event.EventBus.getDefault().post(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.kick_failed)));
                        }

                    }, R.string.kiking_member,false,baseActivity);
                    kickMemberTask.execute(new String[]{"kik-mem"});

                }).setNegativeButton(baseActivity.getString(R.string.no), v -> {
            chickMemCustomDialog.dismiss();
        });

        chickMemCustomDialog.show();
    }

    /**
     * * show dialog for kick owner out
     *
     * @param kickedUser GroupUser
     * @param baseActivity base activity
     * @param groupName group name
     */
    public static void showKickOwnerDialog(GroupUser kickedUser, IBaseActivity baseActivity, String groupName) {
        // Confirm dialog for the owner removing themself, which destroys the group through
        // destroyGroup inside a RunOperationTask.
        if(kickedUser == null || groupName == null || baseActivity == null){
            Logger.w(logTag, "some var is null,pls check them");
            return;
        }
        final AKeyDialog chickMemCustomDialog = new AKeyDialog(baseActivity.getActivity());
        chickMemCustomDialog.setTip(baseActivity.getString(R.string.group_owner_kickout));
        chickMemCustomDialog.setCanceledOnTouchOutside(true).
                setPositiveButton(baseActivity.getString(R.string.yes), v -> {
                    chickMemCustomDialog.dismiss();
                    RunOperationTask kick_owner_task = new RunOperationTask(() -> {
                            destroyGroup(groupName);

                    }, R.string.desing_group,true,baseActivity);
                    kick_owner_task.execute(new String[]{"des-group"});
                }).
                setNegativeButton(baseActivity.getString(R.string.no), v -> {
                    chickMemCustomDialog.dismiss();
                });
        chickMemCustomDialog.show();
    }

    /**
     * start image choose activity
     *
     * @param file         local image path
     * @param baseActivity base activity
     */
    public static void startImageChooseActivity(File file, IBaseActivity baseActivity) {
        // Corrects the image's rotation on io and hands the file to ImageRotationObserver on the
        // main thread.
        checkImageRotation(baseActivity.getContext(),file).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ImageRotationObserver(baseActivity,file));
    }
}
