package ak.im.utils;

import ak.event.ToastEventFactory;
import ak.im.AppContext;
import ak.im.R;
import ak.im.module.ChatMessage;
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
import ak.k.RetryInterceptor;
import ak.k.ServerDiscoveryApi;
import ak.rx.BaseObserver;
import ak.view.AKeyDialog;

import app.im.ui.activity.AKeyLauncherActivity;
import app.im.ui.activity.ApprovalNotificationActivity;
import app.im.ui.activity.BaseActivity2;
import app.im.ui.activity.ChatActivity;
import app.im.ui.activity.ChooseEnterpriseActivity;
import app.im.ui.activity.GroupChatActivity;
import app.im.ui.activity.InputPhoneActivity;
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
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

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

	public static boolean isAKeyAssistant(String jid){
		if(TextUtils.isEmpty(jid))
			return false;
		// The marker may appear anywhere in the JID, not only as its local part.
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
        startChatActivity(activity, aimUser, msg, chatType, null, fromPurpose);
    }

    /**
     * Opens the chat screen that matches chatType. Single and unstable chats need aim to be a
     * contact or the current user, otherwise nothing opens. Unrecognized types do nothing in the
     * first branch and only log in the second.
     */
    public static void startChatActivity(Activity curActivity,
                                         String aim, ChatMessage chatMessage, String chatType, TopicParser topic, String purpose) {
        if (!("single".equals(chatType) || "unstable".equals(chatType)) ) {
            if ("group".equals(chatType)) {
                // The group is looked up by its simple name. An unknown group aborts with only a
                // log entry.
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
                    // The message goes into the temporary store as well as into the extra, before
                    // the activity starts.
                    MessageManager.addOneMsgIntoTmp(chatMessage);
                    intent.putExtra("message.im.key", chatMessage);
                }

				// 若启动聊天窗口，则设置 单容模式的值为 安全模式的值
				intent.putExtra("start_mode_key", AKeyManager.isSecurity());

				if (topic != null) {
                	intent.putExtra("topic", topic.data);
                }else {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
                curActivity.startActivity(intent);
                curActivity.overridePendingTransition(0, 0);
            } else if ("channel".equals(chatType)) {
                // Only the part before the first '@' is passed. An aim without '@' is passed
                // whole.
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
                    // This checks the message's own peer, not aim. A file message to the assistant
                    // is refused with a toast and no screen opens, after the message has already
                    // been added to the temporary store.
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
                // Unstable chats carry the owner computed from the current user's JID and aim.
                // Purpose and topic are not passed.
                intent.putExtra("unstable.key", UnstableChatManager.getIntance().getUnstableChatOwner(ContactManager.getInstance().getUserMe().getJID(), aim));
                intent.putExtra("aim_user", aim);
                // setFlags replaces any earlier flags. SINGLE_TOP reuses the screen if it is
                // already on top.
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
        Intent intent = new Intent(appContext, ChatActivity.class);
        intent.putExtra("message.prop.chattype", "channel");
        intent.putExtra("aim_user", aimUser);
        if(msg != null) {
            MessageManager.addOneMsgIntoTmp(msg);
            intent.putExtra("message.im.key",msg);
            String type = msg.getType();
            // File and card messages are not supported in channels. They show a toast and the
            // channel chat is not opened.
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
        Intent intent = new Intent(appContext, ChatActivity.class);
        intent.putExtra("message.prop.chattype", "bot");
        intent.putExtra("aim_user", aimUser);
        // The message is placed in the temporary store and also passed as an extra, so the chat
        // screen receives it both ways.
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
        Intent intent = new Intent(appContext, ApprovalNotificationActivity.class);
        // CLEAR_TOP reuses an existing instance in the task and finishes the activities above it,
        // instead of stacking a duplicate.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Passing 0,0 to overridePendingTransition right after startActivity turns off the transition
     * animation.
     */
    public static void startNotificatinListActivity(Activity parent){
        Intent i = new Intent(appContext, NotificationListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        parent.startActivity(i);
        parent.overridePendingTransition(0,0);
    }

	private static void startSatelliteChat(Activity curActivity) {
		Intent intent = new Intent(appContext, ChatActivity.class);
		intent.putExtra("message.prop.chattype", "session_type_my_satellite")
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The satellite chat always starts with start_mode_key false, whatever the security mode.
		intent.putExtra("start_mode_key", false);
		startActivityDefault(curActivity, intent);
		curActivity.overridePendingTransition(0, 0);
	}

    public static void destroyGroupAllMsgs(BaseActivity2 activity, Group g) {
        // A null group is treated as expired: a toast is shown and no dialog opens.
        if(g == null) {
            Logger.w(logTag,"group "+g+" is not exist; ");
            showToast(activity.getContext().getString(R.string.group_expired));
            return;
        }
        AKeyDialog dlg = new AKeyDialog(activity.getContext());
        dlg.setTitle(activity.getContext().getString(R.string.destroy_group_all_messages));
        dlg.setMessage(activity.getContext().getString(R.string.destroy_group_all_messages_dialog_message));
        // The dialog closes only through its two buttons, because touching outside does nothing.
        dlg.setCanceledOnTouchOutside(false).
                setPositiveButton(activity.getContext().getString(R.string.ok), (v) -> {
                    dlg.dismiss();
                    // The clear runs and is observed on io threads, so ClearScreenObserver
                    // callbacks do not arrive on the main thread.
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
        // The application context is used, so this works without a live activity.
        showToast(appContext.getString(msgId));
    }

	public static void showToast(String message) {
		ToastUtil.showToast(appContext, message, Toast.LENGTH_SHORT);
	}

    public static void addFriend(User user, Activity activity) {

        String  jid = user.getJID();
        Intent intent = new Intent();
        intent.setClass(context, TipsInputActivity.class);
        intent.putExtra("aim_user", jid);
        activity.startActivityForResult(intent,50);
    }

    public static void generateAutoAddFriendSub(String toUidErr, boolean needVerify, boolean isBiz, BaseActivity2 ac){
        // Each call replaces the shared subscriber, so only the most recent configuration is kept.
        autoAddFriendSubscriber = new AutoAddFriendObserver(ac,isBiz,toUidErr,needVerify);
    }

    public static void startCallPhone(BaseActivity2 activity, String phoneNumber) {
        //open the dialer with the number
        Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
        /* set the new task flag */
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityDefault(activity.getActivity(), phoneIntent);
    }

    public static void startSendSMS(Activity mActivity, String to, String sms_body) {
        // An "smsto:" Uri with ACTION_SENDTO limits the choice to messaging apps. The body is
        // added only when it is non-empty.
        Uri smsToUri = Uri.parse("smsto:" + to);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);

        if (!TextUtils.isEmpty(sms_body)) {
            intent.putExtra("sms_body", sms_body);
        }
        // FLAG_ACTIVITY_NEW_TASK makes the SMS app open in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

	/**检查连接状态，若已连接，则走语音或视频通话流程*/
	public static void prepareAVCall(Activity activity,String name,boolean bVideo,boolean conference){
		// When the connection check fails, no call is started and the caller is not told.
		if(!checkIsConnected()){
			return;
		}
		if(conference){
			// A single name is wrapped in a list because the conference launcher takes several
			// participants.
			ArrayList<String> nameList=new ArrayList<>();
			nameList.add(name);
			VoIpManager.getInstance().launchAVConference(nameList,null,bVideo,conference);
		}else{
			selectUserForAVCall(activity,name,bVideo);
		}
	}

    public static boolean checkIsConnected() {
        Context context = AppContext.get();
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        // Only an authenticated connection counts as connected; an open but unauthenticated one
        // shows the "server unavailable" toast.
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
     * start chat activity for set up voip call
     *
     * @param baseActivity base activity
     * @param aimId        JID
     * @param isVideo      is video call
     */
    public static void selectUserForAVCall(Activity baseActivity, String aimId, boolean isVideo) {
        Intent intent = new Intent(baseActivity, UserListActivity.class);
        intent.putExtra("purpose", "voip_call");
        intent.putExtra("aim_group", aimId);
        intent.putExtra("is_video", isVideo);

        baseActivity.startActivity(intent);
    }

    public static void startSearchActivity(Activity activity,String searchType, boolean isClassify, String hint){
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("search_type",searchType);
        intent.putExtra("EXTRA_IS_CLASSIFY",isClassify);
        intent.putExtra("EXTRA_SEARCH_HINT", hint);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startUserInfoActivity(Activity parent,String userJID){
        if(parent != null && !TextUtils.isEmpty(userJID)) {
            // Tapping the current user's own JID opens the profile screen instead of the user info
            // screen.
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
}
