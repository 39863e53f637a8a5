package ak.im.utils;

import ak.event.EBSendMessage;
import ak.event.ToastEventFactory;
import ak.im.AppConstant;
import ak.im.AppContext;
import ak.im.StringRes;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.MessageManager;
import app.im.ui.activity.AKeyLauncherActivity;
import app.im.ui.activity.AddressBookActivity;
import app.im.ui.activity.GroupChatActivity;
import app.im.ui.activity.ImageGridViewActivity;
import app.im.ui.activity.LabelActivity;
import app.im.ui.activity.NewBroadcastActivity;
import app.im.ui.activity.NotificationListActivity;
import app.im.ui.activity.OrganizationEditActivity;
import app.im.ui.activity.ProfileActivity;
import app.im.ui.activity.QRCodeActivity;
import app.im.ui.activity.RecentChatListActivity;
import app.im.ui.activity.SearchActivity;
import app.im.ui.activity.SelectCountryActivity;
import app.im.ui.activity.BaseActivity2;
import app.im.ui.activity.UserInfoActivity;
import app.im.ui.activity.UserListActivity;
import app.im.ui.activity.VideoPreviewActivity;
import app.im.ui.activity.VoterActivity;
import app.im.ui.activity.WebViewActivity;
import app.im.ui.activity.WorkflowApplyActivity;
import app.im.ui.activity.WorkflowSelectActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.asim.protobuf.Akeychat;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.A;
import io.reactivex.C;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that open app screens, and build feedback or self-chat copies of messages.
 * appContext is read once, when the class loads.
 */
public final class ChatUtils {
    /**
     * Both caps are converted from dp to pixels once, at class load, so they follow the device
     * density of that moment.
     */
    private static final int size200Px = DensityUtils.dip2px(200.0F);
    private static final int narrowMaxWidth = DensityUtils.dip2px(160.0F);
    static Context appContext = AppContext.get();
    static String logTag = "AkeyChatUtils";

    public static void startLabelActivity(BaseActivity2 parent){
        if(parent != null) {
            Intent labelIntent = new Intent(parent.getContext(), LabelActivity.class);
            startActivityDefault(parent.getActivity(), labelIntent);
        } else {
            Logger.w(logTag, "parent activity is null return");
        }
    }


    public static void startNewBroadcastActivity(Activity parent, ArrayList<String> usernameList) {
        Intent i = new Intent(parent, NewBroadcastActivity.class);
        i.putExtra("aim_user_list", usernameList);
        parent.startActivity(i);
    }


    public static void startOrgEditActivity(String purpose,Activity parent){
        if(parent != null) {
            Intent orgEditIntent = new Intent(parent, OrganizationEditActivity.class);
            orgEditIntent.putExtra("purpose", purpose);
            parent.startActivity(orgEditIntent);
        } else {
            Logger.w(logTag, "parent activity is null return");
        }
    }

    public static void startQRCodeActivity(Activity mContext,String qrType,String qrName, String qrInfo) {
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


    /**
     * Picks several members of aimGroup, up to maxCount. The current user is removed, and users in
     * forbiddenList are passed as forbidden. Request code 16 is shared with
     * startSelectUserActivity.
     */
    public static void startSelectGroupMembers4DLP(BaseActivity2 mBase, String aimGroup,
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
        intent.putExtra("extra_back_text", mBase.getString(StringRes.group_member));
        intent.putExtra("extra_data_source","ds_group_members");
        intent.putExtra("extra_remove_me",true);
        startActivityForResultWithCode(mBase.getActivity(), intent, 16);
    }


    @SuppressLint("CheckResult")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void startSelectImageActivity(BaseActivity2 baseActivity2, String purpose) {
        if (baseActivity2 == null) {
            Logger.w(logTag, "i-base is null do not start select image activity");
            return;
        }

        // The result comes back with request code 17. purpose is added only when it is non-empty.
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




    public static void startShareWebViewActivity(Akeychat.AKWebShare share,Activity parent) {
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


    /**
     * The message itself is stored in MessageManager's tmp store. Only its unique id travels in
     * the intent, so the preview screen can look it up.
     */
    public static void startVideoPreviewActivity(Activity parent, ChatMessage msg) {
        Intent intent = new Intent();
        MessageManager.addOneMsgIntoTmp(msg);
        intent.putExtra("message.im.key", msg.getUniqueId());
        intent.setClass(appContext, VideoPreviewActivity.class);
        parent.startActivity(intent);
    }

    @SuppressLint("CheckResult")
    public static void startVideoRecord(BaseActivity2 baseActivity) {
        if(baseActivity == null) {
            Logger.w(logTag, "illegal activity");
            return;
        }
        // Recording starts only if both camera and microphone are granted. The result comes back
        // with request code 14.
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
        Intent voipInviteIntent = new Intent(src, UserListActivity.class);
        voipInviteIntent.putExtra("purpose", "voip_invite");
        voipInviteIntent.putExtra("aim_group", groupName);
        src.startActivity(voipInviteIntent);
    }

    /**
     * A voteId of -1 opens nothing. voter must be non-null, because its name is read.
     */
    public static void startVoterActivity(Activity activity,long voteId, GroupUser voter,String groupJID) {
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

    /**
     * Opens the recent chat list to pick a forward target. The result comes back with request code
     * 19.
     */
    public static void toRecentChatListForTransmit(BaseActivity2 parent){
        Intent intent = new Intent();
        intent.setClass(appContext, RecentChatListActivity.class);
        intent.putExtra("purpose", "dHJhbnNtaXRfbXNncw==");
        startActivityForResultWithCode(parent.getActivity(), intent, 19);
    }


    public static void transmitReviewFeedback(Group group,Akeychat.MucReviewInfo info, Activity activity) {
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
            showToast(StringRes.nothing_feedback);
            return;
        }
        List<Akeychat.UserMucReviewResult> resultList = result.getUserReviewResultListList();
        if (resultList == null || resultList.size() == 0) {
            Logger.w(logTag, "empty vote list");
            showToast(StringRes.nothing_feedback);
            return;
        }
        // Created only when the first non-empty feedback arrives. null after the loop means no
        // entry had feedback, which is handled as "nothing to show".
        StringBuilder mBuilder = null;
        for (Akeychat.UserMucReviewResult mVoteResult : resultList) {
            // Entries without a feedback field, or with an empty one, are skipped. A voter who
            // left no comment adds no line.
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
            // A blank line separates each "name : feedback" block.
            mBuilder.append("\r\n\r\n");

        }

        if (mBuilder == null) {
            showToast(StringRes.nothing_feedback);
            return;
        }
        // The subject is passed through handleFileName and cut to at most 64 chars, so the file
        // name stays bounded.
        String title = handleFileName(info.getSubject());
        if (title.length() > 64) {
            title = title.substring(0, 64);
        }
        String fileName = String.format(ResourceUtils.getStrByResId(StringRes.feedback_x_sub), title);
        String logRoot = FileUtils.getFilePathByWith(group.getName());
        File file = new File(logRoot + fileName);
        // Tries "title", then "title-1", "title-2" and so on until no file of that name exists.
        // Earlier feedback files are never overwritten.
        int index = 1;
        while (file.exists()) {
            fileName = String.format(ResourceUtils.getStrByResId(StringRes.feedback_x_sub), title + "-" + index);
            file = new File(logRoot + fileName);
            index++;
        }
        try {
            FileUtils.write(file, new String(mBuilder.toString().getBytes(), "utf-8"), false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The written file is wrapped as a file message that never burns, then handed on for
        // forwarding.
        ChatMessage msg = MessageManager.getInstance().generateOneFileMessage(
                file.getAbsolutePath(), null, null, "never_burn", "", null, false, false
        );
        prepareTransmitMsg(msg,activity);
    }


    /**
     * Same flow as transmitReviewFeedback, but reads vote results and names each voter instead of
     * each reviewer.
     */
    public static void transmitVoteFeedback(Group group, Akeychat.MucVoteInfo info, Activity activity) {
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
            showToast(StringRes.nothing_feedback);
            return;
        }
        List<Akeychat.UserMucVoteResult> resultList = result.getUserVoteResultListList();
        if (resultList == null || resultList.size() == 0) {
            Logger.w(logTag, "empty vote list");
            showToast(StringRes.nothing_feedback);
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
            showToast(StringRes.nothing_feedback);
            return;
        }
        String title = handleFileName(info.getSubject());
        if (title.length() > 64) {
            title = title.substring(0, 64);
        }
        String fileName = String.format(ResourceUtils.getStrByResId(StringRes.feedback_x_sub), title);
        String logRoot = FileUtils.getFilePathByWith(group.getName());
        File file = new File(logRoot + fileName);
        int index = 1;
        while (file.exists()) {
            fileName = String.format(ResourceUtils.getStrByResId(StringRes.feedback_x_sub), title + "-" + index);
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



    /**
     * Opens the group chat filtered to one member's messages. Nothing opens unless the user,
     * parent and group are all non-null.
     */
    public static void watchSomeoneMsg(User u, Activity parent, Group group) {
        if (u != null && parent != null && group != null) {
            Intent intent = new Intent();
            intent.setClass(parent, GroupChatActivity.class);
            intent.putExtra("message.prop.chattype", "group");
            intent.putExtra("aim_group", group.getName());
            // CLEAR_TOP reuses a group chat screen already in the stack instead of stacking a
            // second one. The security mode is passed along with it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("watch_sb_msg_key", u.getJID());
            intent.putExtra("start_mode_key", AKeyManager.isSecurity());
            parent.startActivity(intent);
        } else {
            Logger.w(logTag, "user is null,watch failed.");
        }
    }




    /**
     * Always throws. The emitter is not used. The throws clause lets the method be called from
     * stream callbacks that may throw.
     */
    static void throwQrCodeReadError(C emitter) throws Exception {
        throw new RuntimeException(ResourceUtils.getStrByResId(StringRes.can_read_info_from_qr_code));
    }
}
