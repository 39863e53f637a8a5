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
}
