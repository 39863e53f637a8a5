package ak.im.utils;

import ak.application.AKApplication;
import ak.event.ToastEventFactory;
import ak.im.AppContext;
import ak.im.DrawableRes;
import ak.im.StringRes;
import ak.im.module.BotInfo;
import ak.im.module.ChannelInfo;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.modules.display_name.DisplayNameHelper;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.ConnectionManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.service.AKCoreService;
import app.im.task.RunOperationTask;
import app.im.ui.activity.ActivitySupport;
import app.im.ui.activity.ApprovalNotificationActivity;
import app.im.ui.activity.ArticleListActivity;
import app.im.ui.activity.AttachManageActivity;
import app.im.ui.activity.BaseActivity2;
import app.im.ui.activity.BotInfoActivity;
import app.im.ui.activity.BotListActivity;
import app.im.ui.activity.ChannelInfoActivity;
import app.im.ui.activity.ChannelListActivity;
import app.im.ui.activity.ChatActivity;
import app.im.ui.activity.ChooseEnterpriseActivity;
import app.im.ui.activity.FileDownloadActivity;
import app.im.ui.activity.FolderPreviewActivity;
import app.im.ui.activity.GroupChatActivity;
import app.im.ui.activity.GroupInfoActivity;
import app.im.ui.activity.GroupPreviewActivity;
import app.im.ui.activity.GroupReviewActivity;
import app.im.ui.activity.InputPasswordActivity;
import app.im.ui.activity.InputPhoneActivity;
import app.im.ui.activity.InputProfilesActivity;
import app.im.ui.activity.InputSMSCodeActivity;
import app.im.ui.activity.OrganizationSelectActivity;
import app.im.ui.activity.UserListActivity;
import app.im.ui.activity.WebViewActivity;
import ak.view.AKeyDialog;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import org.json.JSONArray;

/**
 * some utils function of chatting activity
 */
public final class ChatUtils {

    /**
     * send chat message by AKShare content
     *
     * @param akShareContent akShareContent
     */
    public static void sendAKShareContent(ActivitySupport activitySupport, String aimId, String chatType, Intent akShareContent) {
        Observable<ChatMessage> messageA = Observable.create(e -> {
            ChatMessage message = generateAKShareMsgByIntent(aimId, chatType, akShareContent);
            // A null message completes the stream without emitting, so nothing is sent.
            if (null != message) e.onNext(message);
            e.onComplete();
        });

       sendMessagesWithPermissionCheck(messageA,activitySupport,aimId,chatType);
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
        boolean isText = null != contentType && contentType.contains("text");
        Observable<ChatMessage> messageA;
        // Plain text with no usable content path is built straight from the share intent.
        // Everything else, including text backed by a file, is resolved through the uri.
        if (isText && (contentURI == null || TextUtils.isEmpty(contentURI.getPath()))) {
            messageA  = Observable.create(e -> {
                ChatMessage message = generateChatMessageByShareContent(contentType, null, aimIdStr, chatType, intent);
                e.onNext(message);
                e.onComplete();
            });
        }else {
            messageA = getFilePathByUri(activitySupport, contentURI).map(path -> {
                // Whenever isSendImageAsFile is false, a uri-backed share fails with the
                // forbidden-send text as an error, whatever its content type.
                if (!isSendImageAsFile) {
                    throw new IllegalStateException(ResourceUtils.getStrByResId(StringRes.forbidden_send_file));
                } else {
                    return generateChatMessageByShareContent(contentType, path, aimIdStr, chatType, intent);
                }
            });

        }
        sendMessagesWithPermissionCheck(messageA,activitySupport,aimIdStr,chatType);

    }

    /**
     * * show dialog for kick group member
     *
     * @param kickedUser GroupUser
     * @param group      group
     */
    public static void showKickMemberDialog(GroupUser kickedUser, Group group, BaseActivity2 baseActivity) {
        if (kickedUser == null || group == null || baseActivity == null) {
            Logger.w(logTag, "some var is null,pls check them");
            return;
        }

        final AKeyDialog chickMemCustomDialog = new AKeyDialog(baseActivity.getActivity());
        chickMemCustomDialog.setTitle(DisplayNameHelper.getUserDisplayNameWithGroupProhibit(kickedUser, group));
        chickMemCustomDialog.setMessage(baseActivity.getString(StringRes.kick_member_confirm));
        chickMemCustomDialog.setCanceledOnTouchOutside(true).setPositiveButton(baseActivity.getString(StringRes.yes),
                v -> {
                    chickMemCustomDialog.dismiss();

                    RunOperationTask kickMemberTask = new RunOperationTask(() -> {
                        try {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(kickedUser.getUser().getJID());
                            String response = GroupManager.getInstance().kickMemberFromExistGroup(group.getName(), jsonArray);
                            // Only the exact response "kick_failed" counts as failure. Any other
                            // response removes the user from the group's manager map by name, and
                            // exceptions are only printed.
                            if ("kick_failed" .equals(response)) {
                                de.greenrobot.event.EventBus.getDefault().post(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(StringRes.kick_failed)));
                            } else {
                                group.getmGroupManagerMap().remove(kickedUser.getName());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }, StringRes.kiking_member,false,baseActivity);
                    kickMemberTask.execute(new String[]{"kik-mem"});

                }).setNegativeButton(baseActivity.getString(StringRes.no), v -> {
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
    public static void showKickOwnerDialog(GroupUser kickedUser, BaseActivity2 baseActivity, String groupName) {
        if(kickedUser == null || groupName == null || baseActivity == null){
            Logger.w(logTag, "some var is null,pls check them");
            return;
        }
        final AKeyDialog chickMemCustomDialog = new AKeyDialog(baseActivity.getActivity());
        chickMemCustomDialog.setTip(baseActivity.getString(StringRes.group_owner_kickout));
        chickMemCustomDialog.setCanceledOnTouchOutside(true).
                setPositiveButton(baseActivity.getString(StringRes.yes), v -> {
                    chickMemCustomDialog.dismiss();
                    RunOperationTask kick_owner_task = new RunOperationTask(() -> {
                            // Kicking the owner destroys the whole group, not just the membership.
                            destroyGroup(groupName);

                    }, StringRes.desing_group,true,baseActivity);
                    kick_owner_task.execute(new String[]{"des-group"});
                }).
                setNegativeButton(baseActivity.getString(StringRes.no), v -> {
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
    public static void startImageChooseActivity(File file, BaseActivity2 baseActivity) {
        // The rotation check runs on the io scheduler and its result is handled on the main
        // thread.
        checkImageRotation(baseActivity.getContext(),file).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ImageRotationObserver(baseActivity,file));
    }
}
