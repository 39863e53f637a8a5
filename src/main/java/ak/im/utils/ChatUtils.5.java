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
    static Context appContext = AppContext.get();
    static String logTag = "AkeyChatUtils";
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static JobScheduler connectivityJobScheduler;
    /**
     * Density is read once from the system resources when the class loads, not per call.
     */
    private static final float displayDensity = Resources.getSystem().getDisplayMetrics().density;
    private static final Canvas measureCanvas = new Canvas();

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
     * save web view image to local disk
     *
     * @param bitmap      image to save
     * @param contentType content type of the image, jpg is used when it is null
     * @return observable of the saved file path
     */
    public static Observable<String> saveWebViewBitmap(Bitmap bitmap, String contentType) {
        return Observable.just(bitmap).map(bmp -> {
            String suffix = "jpg";
            if (null != contentType) {
                // contentType is expected to start with a six-character prefix such as "image/",
                // so "image/png" gives the suffix "png". A value shorter than six characters makes
                // substring throw, and the map then emits an error.
                suffix = contentType.substring(6);
            }
            boolean isGif = suffix.toLowerCase().contains("gif");
            // The file name comes from the bitmap's hashCode, so saving the same Bitmap instance
            // twice writes to the same path.
            String absolutePath = FileUtils.getSaveAttachImagePath() + bmp.hashCode() + "." + suffix;
            AvatarPathUtils.saveImage(bmp, absolutePath);

            // The saved file is registered with the media store, using the current time as its
            // timestamp. The gif flag is passed so animated images are recorded as such.
            FileUtils.insertIntoMediaStore(appContext, false, isGif, absolutePath, System.currentTimeMillis());

            return absolutePath;
        });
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

       loadChatMessages(messageA,activitySupport,aimId,chatType);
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
        loadChatMessages(messageA,activitySupport,aimIdStr,chatType);

    }

    /**
     * * set hint for search edit text
     *
     * @param searchText search edittext
     */
    public static void setSearchBoxHint(EditText searchText) {
        Context context = searchText.getContext();
        String hintText = context.getString(StringRes.search);
        Drawable searchIcon = context.getResources().getDrawable(DrawableRes.search_icon);
        searchIcon.setBounds(0, 0, searchIcon.getMinimumWidth(),
                searchIcon.getMinimumHeight());
        /* Set icon as the first char */
        ImageSpan span = new ImageSpan(searchIcon);
        // The leading space is a placeholder that the image span at [0,1) draws over. Without it,
        // the icon would cover the first character of the hint.
        SpannableStringBuilder builder = new SpannableStringBuilder(" " + hintText);
        // With SPAN_EXCLUSIVE_INCLUSIVE, the span does not grow when text is inserted before it,
        // but it does grow when text is inserted at its end.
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
        if (textView == null) return;
        // API 23 added getColor(int, Theme). A null theme resolves the color without theme
        // attributes, and older releases fall back to the single-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            textView.setTextColor(textView.getResources().getColor(color, null));
        } else {
            textView.setTextColor(textView.getResources().getColor(color));
        }
    }

    /**
     * show dialog for user choose send picture action
     */
    public static void showDialogChooseImage(BaseActivity2 baseActivity) {
        showDialogChooseImage(baseActivity, null);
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
    public static void start61SuoSelectUserActivity(BaseActivity2 baseActivity, ArrayList<String> forbiddenList, int maxCount, boolean clearSelected, String level,
                                                    String curUser) {
        Intent intent = new Intent();
        intent.setClass(appContext, UserListActivity.class);
        intent.putExtra("purpose", "select_any_users");
        intent.putExtra("is_61_suo", true);
        intent.putExtra("key_61_suo_level", level);
        intent.putExtra("key_61_suo_cur_user", curUser);
        intent.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", clearSelected);
        intent.putExtra("EXTRA_INT_MAX_COUNT", maxCount);
        intent.putStringArrayListExtra("forbidden_list", forbiddenList);
        // The result comes back under request code 16.
        startActivityForResultDefault(baseActivity.getActivity(), intent, 16);
    }

    /**
     * start chat activity by params
     * @param aimId        JID of aim user
     * @param chatType     chat type
     * @param highLightMsg highLight msg
     * @param activity     last activity
     */
    public static void startAChatActivity(String aimId, int chatType, String[] highLightMsg, Activity activity) {
        Intent intent = new Intent();
        // highLightMsg must hold at least one element, because index 0 is read without a check.
        intent.putExtra("will_position_msg_id",highLightMsg[0]);
        // chatType 1 is single, 2 is group and 3 is channel. Only these values set a target class.
        // Single chats convert the name to a jid and groups convert the simple name to a group
        // name, while channels pass aimId through unchanged.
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
        // The security mode in effect at launch travels with the intent.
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
        if (null == activity || null == intent) {
            Logger.w(logTag, "illegal params:" + activity + "," + intent);
            return;
        }

        activity.startActivity(intent);
        // Passing 0, 0 right after startActivity suppresses the transition animation. It has no
        // effect if called before the start.
        activity.overridePendingTransition(0, 0);

    }

    /**
     * start article list activity
     * @param activity last activity
     * @param identity public user id
     */
    public static void startArticleListActivity(Activity activity, String identity) {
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
    public static void startChooseDepartmentActivity(BaseActivity2 baseActivity) {
        Intent intent = new Intent();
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
    public static void startFileDownloadActivity(BaseActivity2 baseActivity, int defaultFragmentIndex) {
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
        // The picking flag is set before the picker starts and stays set even if starting it
        // throws.
        AKApplication.isPickingFile = true;
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            if (fileType == null) {
                intent.setType("*/*");//通用类型
            } else {
                intent.setType(fileType);
            }
            // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream. The
            // result arrives under request code 13.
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
    public static void startGroupReviewActivity(BaseActivity2 baseActivity, String groupId) {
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
