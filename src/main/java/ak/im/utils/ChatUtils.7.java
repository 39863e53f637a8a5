package ak.im.utils;

import ak.application.AKApplication;
import ak.event.ChatListRefreshEvent;
import ak.event.ToastEventFactory;
import ak.event.UserDeletedEvent;
import ak.im.AppContext;
import ak.im.IdRes;
import ak.im.LayoutRes;
import ak.im.StringRes;
import ak.im.module.ChatMessage;
import ak.im.module.FileItem;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.ResultData;
import ak.im.module.TopicParser;
import ak.im.module.User;
import ak.im.modules.display_name.DisplayNameHelper;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ApprovalManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UnstableChatManager;
import app.im.ui.activity.ActivitySupport;
import app.im.ui.activity.AddressBookActivity;
import app.im.ui.activity.BaseActivity2;
import app.im.ui.activity.ChatActivity;
import app.im.ui.activity.GroupChatActivity;
import app.im.ui.activity.ImageActivity;
import app.im.ui.activity.NewUnStableChatActivity;
import app.im.ui.activity.ProfileActivity;
import app.im.ui.activity.SearchActivity;
import app.im.ui.activity.UnStableInCallScreen;
import app.im.ui.activity.UserInfoActivity;
import app.im.ui.activity.WebViewActivity;
import ak.im.uitls.toast.ToastUtil;
import ak.rx.BaseObserver;
import ak.view.AKeyDialog;
import ak.view.AKeyPGDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.packet.Presence;

public final class ChatUtils {
    /**
     * These sizes are computed once at class load, so they do not follow later density or
     * configuration changes.
     */
    private static final float displayDensity = Resources.getSystem().getDisplayMetrics().density;
    private static final Canvas measureCanvas = new Canvas();
    private static final int size150Px = DensityUtils.dip2px(150.f);
    private static final int largeImageMaxSide = DensityUtils.dip2px(240.f);
    private static final int defaultImageSize = DensityUtils.dip2px(100.f);
    private static final int minImageHeight = DensityUtils.dip2px(100.f);
	/**
	 * Captured at class load and used for inflating, toasts and intent targets.
	 */
	static Context appContext = AppContext.get();
	static String logTag = "AkeyChatUtils";

	public static BaseObserver<String> pendingStringEvents;

	public static void showDialogChooseImage(BaseActivity2 i, DialogInterface.OnCancelListener listener) {
		if (i == null) {
            Logger.w(logTag, "null i base");
            return;
        }
		// Inflated with the application context, while the dialog itself uses the activity.
		final View v = LayoutInflater.from(appContext).inflate(LayoutRes.shoot_pic_or_select_dialog_layout, null);
		final AKeyDialog dialog = new AKeyDialog(i.getActivity());
		if (listener != null) {
			dialog.setOnCancelListener(listener);
		}
		dialog.setView(v).setViewWidth(236).
		setCanceledOnTouchOutside(true).show();
		Button btn1 = (Button) v.findViewById(IdRes.btn_1);
		btn1.setOnClickListener(v1 -> {
		    i.getMainHandler().post(() -> {
                i.getRxPermissions().request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
        			// The dialog closes only once permission is granted. On denial it stays open.
        			if (aBoolean) {
        			    dialog.dismiss();
        			    String name;
        		        // Inside the web view screen the shot gets a web view file name instead of
        		        // the avatar temp name built from the current username.
        		        if (i.getActivity() instanceof WebViewActivity) {
        		            name = FileUtils.generateShotImageNameInWebView();
                        } else {
                            name = FileUtils.getShotAvatarTempImageName(AppConfigManager.getInstance().getUsername());
                        }
        		        Logger.d(logTag, "file name :" + name);
                        File destFile = new File(name);
                        captureImage(i.getActivity(), destFile, i);
        			} else {
        			    handleCameraDenied(i);
        			}
        		});
            });
         });
		Button btn2 = (Button) v.findViewById(IdRes.btn_2);
		btn2.setOnClickListener(v12 -> {
        	i.getMainHandler().post(() -> {
        	    i.getRxPermissions().request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(aBoolean -> {
    			if (aBoolean) {
    			    dialog.dismiss();
    				pickImage(i.getActivity());
    			} else {
    			    handleStorageDenied(i);
    			}
        		});
            });
        });
	}






    /**
     * These helpers never return normally. Each throws a RuntimeException that carries a localized
     * message.
     */
    static void throwGroupNotFound(ObservableEmitter subscriber) throws Exception {
        throw new RuntimeException(appContext.getString(StringRes.not_find_group));
    }


    static void throwUserNotFound(ObservableEmitter subscriber) throws Exception {
        throw new RuntimeException(ResourceUtils.getStrByResId(StringRes.not_find_user));
    }

    static void throwQrCodeTypeError(ObservableEmitter subscriber) throws Exception {
        throw new RuntimeException(appContext.getString(StringRes.error_qr_code_type));
    }

    static void throwInvalidQrCodeType(ObservableEmitter subscriber) throws Exception {
        throw new RuntimeException(appContext.getString(StringRes.error_qr_code_type));
    }

    private static void setPendingRequest(String username, boolean startLockAfterCheckOK) {
        // Only one pending join observer is kept, so a second call replaces the first.
        pendingStringEvents = new AutoJoinGroupObserver(username, startLockAfterCheckOK);
    }


    public static void recogniseQRCode(Bitmap bitmap, BaseActivity2 i, Activity ac) {
        i.showPGDialog(null, ResourceUtils.getStrByResId(StringRes.recognising_qr__code));
        // The progress dialog is shown on the calling thread. Decoding and interpretation run on
        // io, and the handler runs on the main thread.
        QRCodeUtils.readQRCodeInfoFromBitmapByRX(bitmap)
        .flatMap(qrCodeContent -> flatRecognisedQRCodeData(qrCodeContent))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(generateUGCHandleSubscriber(i, ac, false,null));
    }

    public static void startSelectUserActivity(BaseActivity2 baseActivity, ArrayList<String> forbiddenList, boolean mutiSelect, int maxCount, String hint_perfix) {
        Intent intent = new Intent();
        intent.setClass(appContext, AddressBookActivity.class);
        intent.putExtra("purpose", "select_any_users");
        intent.putExtra("radioMode", mutiSelect);
        intent.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER",true);
        intent.putExtra("EXTRA_INT_MAX_COUNT",maxCount);
		// hint_prefix is put only when it is given, so the receiver finds it absent rather than
		// null.
		if (hint_perfix != null) {
			intent.putExtra("hint_prefix", hint_perfix);
		}
        intent.putStringArrayListExtra("forbidden_list", forbiddenList);
        // Request code 16 identifies this selection in the calling activity's onActivityResult.
        startActivityForResultWithCode(baseActivity.getActivity(), intent, 16);
    }

    public static void startUserInfoActivity(Activity activity, String aim, int groupMode, String groupName) {
        if (activity != null && !TextUtils.isEmpty(aim)) {
            // The current user gets the profile screen. Group mode and group name are not passed
            // there.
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
        // Reached only for a null activity or an empty aim.
        Logger.w(logTag, "illegal params:" + aim);
    }

    /**
     * 校验发送权限后在主线程处理待发送的消息
     */
    private static void sendMessagesWithPermissionCheck(Observable<ChatMessage> messages, ActivitySupport support, String aim, String chatType) {
        if (messages == null) {
            Logger.w(logTag, "null observable");
            return;
        }
        // The check runs on the io thread for each message. The first refusal ends the stream with
        // IllegalStateException, so later messages are neither checked nor sent.
        messages.map(new SendPermissionCheckFunction(aim, chatType))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SendMessageObserver(support, aim, chatType));
    }

    static ChatMessage checkSendPermissionOrThrow(String aim, String chatType, ChatMessage message) throws Exception {
        String permission = checkSendMessagePermission(aim, chatType, message.getType(), "never_burn");
        // 只有返回 C-S-M-P 时才允许发送
        if (!"C-S-M-P".equals(permission)) {
            // The refused value itself becomes the exception message.
            throw new IllegalStateException(permission);
        }
        return message;
    }

    static void throwGroupLookupError(Object result, ObservableEmitter subscriber) throws Exception {
        // "empty" maps to group not found and "error" to a network failure message. Any other
        // value is thrown with its own text, so this method always throws.
        if ("empty".equals(result)) {
            throw new RuntimeException(ResourceUtils.getStrByResId(StringRes.not_find_group));
        }
        if ("error".equals(result)) {
            throw new RuntimeException(ResourceUtils.getStrByResId(StringRes.net_err_op_failed));
        }
        throw new RuntimeException(result.toString());
    }

    static void throwGroupRequestError(Object result, ObservableEmitter subscriber) throws Exception {
        if ("empty".equals(result)) {
            throw new RuntimeException(ResourceUtils.getStrByResId(StringRes.not_find_group));
        }
        if ("error".equals(result)) {
            throw new RuntimeException(ResourceUtils.getStrByResId(StringRes.net_err_op_failed));
        }
        throw new RuntimeException(result.toString());
    }

	/**
	 * 显示设置或取消群管理员的确认对话框
	 */
	static void showGroupManagerDialog(final Group g,
									   final User targetUser, final GroupUser from, final Activity ac, final boolean isSet) {
		final AKeyDialog dialog = new AKeyDialog(ac);
        // The tip names from, using group display rules, not targetUser.
        dialog.setTip(isSet ? String.format(ac.getString(StringRes.group_manager_set), DisplayNameHelper.getUserDisplayNameWithGroupProhibit(from,g)) :
                String.format(ac.getString(StringRes.group_manager_cancel), DisplayNameHelper.getUserDisplayNameWithGroupProhibit(from,g)));
		dialog.setCanceledOnTouchOutside(true).
		setPositiveButton(ac.getString(StringRes.yes), (v) -> {
            dialog.dismiss();
            final AKeyPGDialog dialog2 = new AKeyPGDialog(ac);
            dialog2.setMessage(ac.getString(StringRes.please_wait));
            dialog2.show();
            Observable.create(emitter -> {
                final String[] attributeName =
                { "group_manager" };
                final String[] attributeValue =
                { targetUser.getName(), "" + isSet };
                // Sends the single attribute "group_manager" with the target's name and "true" or
                // "false". The call runs on io and its result is handled on the main thread.
                final boolean result = GroupManager.getInstance().updateGroupInfoToServer(g, attributeName, attributeValue);
                emitter.onNext(result);
                emitter.onComplete();
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new GroupManagerUpdateObserver(dialog2, isSet, g, targetUser, from));
        }).
		setNegativeButton(ac.getString(StringRes.no), (v) -> {
            dialog.dismiss();
        });
		dialog.show();
	}



    @SuppressLint("CheckResult")
    private static void openChatOrAddFriendByPhone(String phone, boolean isCloak) {
		User user = ContactManager.getInstance().getUserByPhone(phone);
		if (user != null) {
			// A zero timer moves the work from io onto the main thread. The top activity is read
			// when the timer fires, and if there is none, only the lock step runs.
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
			// The add request is sent first, the result observer is set up next, and the immediate
			// check comes last.
			ContactManager.getInstance().requestAutoAddFriend(phone, null, "phone");
			generateAutoAddFriendSub(phone, isCloak, false, null);
			ContactManager.getInstance().checkRequestAddFriend(); //加完好友立即查询下，以防服务器没有反应过来推送
		}
	}

    @SuppressLint("CheckResult")
    private static void openOrJoinGroup(String simpleName, boolean isCloak) {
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
            setPendingRequest(simpleName, isCloak);
            GroupManager.getInstance().checkRequestJoinMUC(simpleName); //加完群立即查询下，以防服务器没有反应过来推送
        }
    }

    private static String getGroupMemberDisplayName(Group group,
                                                    String groupname, Activity parent) {
        String name;
        // Prefers the in-group name, then the contact nickname. A name found in neither shows the
        // logged-out account text.
        GroupUser groupUser = group.getMemberByName(groupname);
        if (groupUser != null) {
            name = DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(groupUser);
        } else {
			User u = ContactManager.getInstance().getUserInfoByName(groupname, false, false);
			if (u == null) {
                name = parent.getString(StringRes.the_account_was_logout);
            } else {
                name = u.getNickName();
            }
        }
        return name;
    }

    private static void startImageActivity(Activity parent, String imageLocalUrl, String type) {
        Intent i = new Intent(parent, ImageActivity.class);
        i.putExtra("image_uri", imageLocalUrl);
        i.putExtra("image_type", type);
        parent.startActivity(i);
        parent.overridePendingTransition(0,0);
    }

    static File saveSampledRotatedImage(Context context, File file) throws Exception {
        try {
            // The image is resampled, rotated and written back over the same path. Only
            // IOException is caught, and the same File is returned whether or not the write
            // succeeded.
            ImageUtils.saveImage(ImageUtils.handleSamplingAndRotationBitmap(context, getUriByFileProvider(context, file)),
                    file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }


    static Object asObject(ResultData result) throws Exception {
        return result;
    }

    public static void wakeScreen(Context context) {
    }
}
