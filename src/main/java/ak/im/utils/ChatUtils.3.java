package ak.im.utils;

import ak.application.AKApplication;
import app.comm.Base64Codec;
import app.comm.HexUtil;
import app.comm.Md5Util;
import ak.im.ColorRes;
import ak.im.DrawableRes;
import ak.im.AppContext;
import ak.im.StringRes;
import ak.im.module.ActionItem;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.AppConfigManager;
import app.im.ui.activity.AChatActivity;
import app.im.ui.activity.ActivitySupport;
import app.im.ui.activity.BaseChatActivity;
import app.im.ui.activity.ChatActivity;
import app.im.ui.activity.GroupChatActivity;
import app.im.ui.activity.NewBroadcastActivity;
import app.im.ui.activity.RecentChatListActivity;
import app.im.ui.activity.BaseActivity2;
import app.smack.DetectResult;
import ak.view.AKeyDialog;
import ak.worker.LauncherTask;
import ak.event.ToastEventFactory;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.pjsip.pjsua2.app.VoIpManager;

public final class ChatUtils {

    public static void handleBrowserOpenEvent(Intent intent, boolean isNeedShowLock, final Activity mAct) {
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
                String base64_str = HexUtil.hexToString(akdata);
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
                        EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(StringRes.illegal_app_id)));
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


    public static boolean handleGroupMemberLongClick(View view, final Group g, final BaseActivity2 mAct) {
        Object obj = view.getTag("aim_user".hashCode());//gu is a group user
        final String kickedHere = mAct.getString(StringRes.kick_member);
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
            final ArrayList<ActionItem> mAttentionList = new ArrayList<>();
            if (!g.isOwner(AppConfigManager.getInstance().getUsername())) {
                //do nothing
            } else if (g.isOwnerOrManager(up.getJID())) {//可能是群主，可能是群管理员,群主不用盘管理员
                if (!g.isOwner(up.getJID())) {//还可能是群主，都算管理员
                    String cancelMgr = ResourceUtils.getStrByResId(StringRes.cancel_manager);
                    mAttentionList.add(new ActionItem(cancelMgr, new CancelManagerAction(g, up, gu, mAct)));
                }
            } else {//不是管理员
                String setmgr = ResourceUtils.getStrByResId(StringRes.set_manager);
                mAttentionList.add(new ActionItem(setmgr, new SetManagerAction(g, up, gu, mAct)));
            }
            String whoPronoun;
            if (up.getName().equals(AppConfigManager.getInstance().getUsername()))
                whoPronoun = mAct.getString(StringRes.only_check_x_mine);
            else
                whoPronoun = "Female".equals(up.getGender()) ? mAct.getString(StringRes.only_check_x_her)
                        : mAct.getString(StringRes.only_check_x_his);
            mAttentionList.add(new ActionItem(ResourceUtils.getStrByResId(StringRes.only_check_x_msg, whoPronoun),
                    () -> watchSomeoneMsg(up, mAct.getActivity(), g)
            ));
            if (g.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                if (g.isOwner(AppConfigManager.getInstance().getUsername()) || !g.isOwnerOrManager(up.getJID())) {
                    mAttentionList.add(new ActionItem(kickedHere, () -> {
                        if (!gu.getUser().getJID().equals(ContactManager.getInstance().getUserMe().getJID())) {
                            if (checkIsConnected())
                                showKickMemberDialog(gu, g, mAct);
                        } else if (checkIsConnected())
                            showKickOwnerDialog(gu, mAct, g.getName());
                    }));
                }
                if (!g.isOwnerOrManager(up.getName()) ||
                        (g.isOwner(AppConfigManager.getInstance().getUsername())) && !g.isOwner(up.getName())) {
                    boolean banSpeak = g.isMemberBanSpeak(up.getName());
                    final boolean finalBanSpeak = banSpeak;
                    String ban_or_cancel = banSpeak ? view.getContext().getString(StringRes.cancel_ban) : view.getContext().getString(StringRes.ban_speak);
                    mAttentionList.add(new ActionItem(ban_or_cancel, () -> {
                        if (checkIsConnected()) {
                            mAct.showPGDialog(StringRes.please_wait);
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
            doAddOrCancelSpecialAttentionOperation(mAttentionList, up, mAct.getActivity(), g);
        }
        return true;
    }
}
