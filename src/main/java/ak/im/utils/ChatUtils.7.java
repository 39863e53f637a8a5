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

    private static void setPendingRequest(String username, boolean startLockAfterCheckOK) {
        // Only one pending join observer is kept, so a second call replaces the first.
        pendingStringEvents = new AutoJoinGroupObserver(username, startLockAfterCheckOK);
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

}
