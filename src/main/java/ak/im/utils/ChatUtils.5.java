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
     * Resolves a shared card to a User, Group, ChannelInfo or BotInfo. A progress dialog is shown
     * before any lookup.
     */
    static public Observable<Object> recogniseCardInfo(IMMessage.CardInfo info, BaseActivity2 baseActivity)  {
        Logger.i(logTag,"recognise card info:"+info.toString());
        String aimType = info.type;
        String jid = info.jid;
        String simpleName = info.userName;
        User u = null;
        baseActivity.showPGDialog(null, ResourceUtils.getStrByResId(StringRes.searching),true);

        // The contact and server lookups below run right away on the caller's thread, while the
        // method builds the Observable. They do not wait for subscription, so subscribeOn does not
        // move them off this thread.
        if ("single".equals(aimType)) {

            // A known contact is emitted as is, with no server round trip. Otherwise the user is
            // looked up by name as a stranger, and the jid is tried only when that returns
            // nothing.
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

            // A stranger found on the server is cached in memory so later lookups by this name hit
            // the contact path. Existing contacts are never replaced.
            if (!ContactManager.getInstance().contactersContainsKey(key)) {
                ContactManager.getInstance().addOneStrangerIntoRam(u);
            }

            // This is an effectively final copy of u, which the lambda needs because u is
            // reassigned above.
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
                // An unknown group is queried only while the connection is effective. Offline, or
                // when the server returns neither a SparseArray nor a String, control falls
                // through to the unresolved-card Observable at the end.
                if(ConnectionManager.Companion.getInstance().isEffective()) {
                    Object temp = GroupManager.getInstance().queryStrangeGroupFromServer(simpleName);

                    if(temp instanceof SparseArray){
                        // The server result is keyed by the hash of the part before "@", so
                        // "abc@host" is looked up under "abc".hashCode(). A missing entry throws
                        // inside the emitter, which subscribers receive as onError carrying the
                        // not-found text.
                        final Group finalGroup = (Group)((SparseArray) temp).get(simpleName.split("@")[0].hashCode());
                        return Observable.create(emitter -> {
                            if(null == finalGroup){
                                throw new RuntimeException(ResourceUtils.getStrByResId(StringRes.not_find_group));
                            }
                            emitter.onNext(finalGroup);
                            emitter.onComplete();
                        });
                    }
                    // A String result from the group query becomes a failing Observable that
                    // carries that text.
                    if(temp instanceof String){
                        return  Observable.create(new GroupQueryFailedOnSubscribe(temp));
                    }

                }
            }
        }else if("channel".equals(aimType)){
            // Only a channel whose innerId equals simpleName exactly is emitted. Other search hits
            // are ignored.
            return ChannelManager.getSingleton().searchChannelFromServer(simpleName, Akeychat.ChannelQueryRequestType.ChannelInnerIdType).map(cis -> {
                for(ChannelInfo ci:cis){
                    if(simpleName.equals(ci.innerId)) return ci;
                }
                return null;
            });
        }else if("bot".equals(aimType)){
            // Matching works as for channels: a bot is accepted only on an exact innerId match.
            return BotManager.getSingleton().searchBotFromServer(simpleName, Akeychat.BotQueryRequestType.BotInnerIdType).map(cis -> {
                for(BotInfo ci:cis){
                    if(simpleName.equals(ci.innerId)) return ci;
                }
                return null;
            });
        }

        // Card types other than single, group, channel and bot end here, as do groups that could
        // not be resolved.
        return Observable.create(UnresolvedCardOnSubscribe.INSTANCE);
    }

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
