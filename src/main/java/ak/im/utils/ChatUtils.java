package ak.im.utils;

import ak.im.AppContext;
import ak.im.R;
import ak.im.sdk.manager.AppConfigManager;
import ak.k.RetryInterceptor;
import ak.k.ServerDiscoveryApi;
import ak.rx.BaseObserver;
import app.im.ui.activity.AKeyLauncherActivity;
import app.im.ui.activity.BaseActivity2;
import app.im.ui.activity.ChooseEnterpriseActivity;
import app.im.ui.activity.InputPhoneActivity;
import app.im.ui.activity.QRCodeActivity;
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
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.converter.scalars.ScalarsConverterFactory;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;



public final class ChatUtils {
    private static final float density = Resources.getSystem().getDisplayMetrics().density;
    private static final Canvas sCanvas = new Canvas();
    /**
     * The same id is used to cancel the connectivity job, so scheduling must use this value for
     * cancelConnectivityJobScheduler to reach it.
     */
    private static int connectivityJobId = 55;
    static Context context = AppContext.get();
    static String logTag = "AkeyChatUtils";
    private static final int size150Px = DensityUtils.dip2px(150);
    private static final int size200Px = DensityUtils.dip2px(200);
    private static final int narrowMaxWidth = DensityUtils.dip2px(160);
    private static final int largeImageMaxSide = DensityUtils.dip2px(240);
    private static final int defaultImageSize = DensityUtils.dip2px(100);
    private static final int minImageHeight = DensityUtils.dip2px(100);
    public static BaseObserver<String> autoAddFriendSubscriber;
    public static BaseObserver<String> pendingStringEvents;
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    static JobScheduler connectivityJobScheduler;

    static int getConnectivityJobId() {
        return connectivityJobId;
    }

    public static int[] calculateThumbnailSize(int origWidth, int origHeight) {
        int wid, hei;
        // A zero origHeight makes ratio infinite (or NaN when both sides are zero); either way the
        // computed height comes out as 0, so callers get a zero-height size rather than an
        // exception.
        float ratio = origWidth * 1.0f / origHeight;

        // Worked example with D = defaultImageSize: a 400x200 image (ratio 2) gives D x D/2; a
        // 100x400 image (ratio 0.25) gives D/4 x D, because tall images pin the height instead;
        // ratios from 0.5 to 1 pin the width to D.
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

    public static void cancelConnectivityJobScheduler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (connectivityJobScheduler != null) {
                connectivityJobScheduler.cancel(connectivityJobId);
            }
        }
    }

    public static boolean checkIsDebuggableIfNecessary(@NonNull Context context) {
        return (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }


    public static boolean checkIsDebuggerConnectIfNecessary() {
        return Debug.isDebuggerConnected();
    }

    public static void checkMainThread() {
        // Throws instead of returning, so callers find off-thread use at once.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("should be invoke in main thread");
        }
    }

    public static Bitmap createBitmapFromView(View v) {
        if (v instanceof ImageView) {
            Drawable drawable = ((ImageView) v).getDrawable();
            // An ImageView already holding a BitmapDrawable returns that drawable's own bitmap
            // instead of a fresh rendering.
            if ((drawable != null) && (drawable instanceof BitmapDrawable)) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        v.clearFocus();
        Bitmap b = createBitmapSafely(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888, 1);
        if (b != null) {
            // sCanvas is one static instance shared by all callers, so drawing is serialized on
            // it.
            synchronized (sCanvas) {
                Canvas c = sCanvas;
                c.setBitmap(b);
                v.draw(c);
                // Detaching the bitmap stops the shared canvas from keeping the last rendered
                // bitmap referenced.
                c.setBitmap(null);
            }
        }

        return b;
    }

    public static Bitmap createBitmapSafely(int width, int height,
                                            Bitmap.Config config, int retryCount) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // With retryCount 1 there are at most two attempts, with a GC between them; null is
            // returned once retries run out.
            if (retryCount > 0) {
                System.gc();
                return createBitmapSafely(width, height, config, retryCount - 1);
            }
            return null;
        }
    }

    static Context appContext = AppContext.get();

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
            String debug2Hint = context.getString(R.string.debugger_connect_hint, appName, appName);
            result = new DetectResult(816, debug2Hint);
        }
        return result;
    }

    public static boolean checkIsRootIfNecessary() {
        return false;
    }

    /**
     * Returns null rather than an error stream when baseUrl is empty. Callers must check before
     * subscribing.
     */
    public static Observable<String> discoverServerFromRemote(String baseUrl, String token){
        if (TextUtils.isEmpty(baseUrl)){
            Logger.w(logTag,"base url is empty");
            return null;
        }
        Logger.i(logTag,"will discover server from:"+baseUrl+token);
        // interceptors() is the builder's live list. Removing through the iterator avoids a
        // ConcurrentModificationException and leaves only the one RetryInterceptor added below.
        OkHttpClient.Builder builder = OkHttpUtil.getOkHttpClientBuilder(baseUrl, AppConfigManager.getInstance().getAccessToken(),false);
        List<Interceptor> interceptors = builder.interceptors();
        Iterator<Interceptor> interceptorIterator = interceptors.iterator();
        while (interceptorIterator.hasNext()) {
            if(interceptorIterator.next() instanceof RetryInterceptor){
                interceptorIterator.remove();
                Logger.i(logTag,"we remove a retry interceptor");
            }
        }
        builder.addInterceptor(new RetryInterceptor(3));
        // Each phase is limited to 5000 ms, so a discovery attempt fails fast instead of using the
        // builder's defaults.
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

    public static void startChooseEnterpriseActivity(Activity activity, String purpose) {

        if (null == activity) {
            Logger.w(logTag, "last activity is null");
            return;
        }

        Intent intent = new Intent(activity, ChooseEnterpriseActivity.class);

        // The purpose extra is omitted entirely when it is null.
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
    public static void startInputPhoneActivity(BaseActivity2 activity, String purpose) {
        Intent intent = new Intent(activity.getContext(), InputPhoneActivity.class);
        intent.putExtra("purpose", purpose);
        startActivityDefault(activity.getActivity(), intent);
    }

    /**
     * A negative request code makes startActivityForResult behave like startActivity, so no result
     * is delivered.
     */
    private static void startActivityDefault(Activity curActivity, Intent intent) {
        startActivityForResultWithCode(curActivity, intent, -1);
    }

	/**
	 * The value is passed as the request code. A non-negative value comes back in the caller's
	 * onActivityResult.
	 */
	private static void startActivityForResultWithCode(Activity curActivity, Intent intent, int resultCode) {
		curActivity.startActivityForResult(intent, resultCode);
	}

    /**
     * The permission subscription is disposed on ON_DESTROY, so the callback cannot start an
     * activity from a destroyed screen. The result comes back with request code 13.
     */
    public static void startQRCodeScanActivity(BaseActivity2 mBase,String purpose) {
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

	public static void handleStorageDenied(BaseActivity2 ac){
		ac.showToast(R.string.permission_deny_read_storage);
	}

    /**
     * The flags replace the whole task with the launcher screen. The caller's intent, if given,
     * rides along as an extra for the main screen to act on.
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

}
