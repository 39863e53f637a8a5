package ak.im.utils;

import ak.application.AKApplication;
import ak.event.ToastEventFactory;
import ak.im.AppContext;
import ak.im.R;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.TopicParser;
import ak.im.module.User;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.ConnectionManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.FriendNoticeManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.UnstableChatManager;
import app.im.ui.activity.TipsInputActivity;
import app.im.ui.activity.BaseActivity2;
import app.ui.activity.settings.SystemSettingActivity;
import ak.rx.BaseObserver;
import ak.view.AKeyDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import com.asim.protobuf.Akeychat;

import io.reactivex.A;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.XMPPConnection;

public final class ChatUtils {

    public static void addFriendFromShareInfo(){
        Akeychat.QRCodeShareInfo qrCodeShareInfo = AppConfigManager.getInstance().getLastQrCodeShareInfo();
        if(qrCodeShareInfo==null){
            return;
        }
        /*
            consume the share info
         */
        AppConfigManager.getInstance().setLastQrCodeShareInfo(null);


        long now = DateUtil.getRightTime();
        // An expiry time of -1 means the invite never expires.
        if (qrCodeShareInfo.getExpiredtime() != -1 && (now > qrCodeShareInfo.getExpiredtime())) {
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.invite_code_expired));
            return;
        }
        if(!qrCodeShareInfo.hasShareuser()){
            Logger.w(logTag,"has not shareuser");
            return;
        }
        String shareUser = qrCodeShareInfo.getShareuser();
        int index = shareUser.indexOf("@");
        // index <= 0 rejects both a missing '@' and an empty user part such as "@domain".
        if(index<=0){
            Logger.w(logTag,"invalid shareuser");
            return;
        }
        String userName = shareUser.substring(0,index);
        String domain = shareUser.substring(index+1);
        if(!AppConfigManager.getInstance().getServer().getXmppDomain().equalsIgnoreCase(domain)){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.other_server_invite_code));
            return;
        }
        if(ContactManager.getInstance().isUserMebyJID(shareUser)){
            Logger.d(logTag,userName+" is me");
            return;
        }
        //if it is my friend,ignore it
        User tmpUser = ContactManager.getInstance().getContacterByUserName(userName);
        if(tmpUser!=null){
            Logger.d(logTag,tmpUser+" is my friend");
            return;
        }

        try {
            User remoteUser = ContactManager.getInstance().getOneStrangerFormServer(userName);
            if(remoteUser==null){
                Logger.w(logTag,"the username "+userName+" is not exist");
                return;
            }
            int result = RoleManager.getInstance().getRoleResult(remoteUser.getUser_role_id());
            // 1 sends an automatic friend request, 2 subscribes directly, 3 is refused; any other
            // role result does nothing.
            switch (result) {
                case 1:
                    ContactManager.getInstance().requestAutoAddFriend(remoteUser.getPhone(), remoteUser.getName(), "username");
                    generateAutoAddFriendSub(remoteUser.getName(), false, true, null);
                    ContactManager.getInstance().checkRequestAddFriend();
                    break;
                case 2:
                    ContactManager.getInstance().createSubscriber(remoteUser.getJID(),remoteUser.getDisplayName(),"");
                    EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.add_new_user));
                    break;
                case 3:
                    Logger.e(logTag, "QR auto add friend failed ,forbidden");
                    break;
            }
        } catch (Exception e) {
          logException(e);
        }
    }

    public static int addUser(User user, String tips, boolean isStranger) {
        context = AppContext.get();
        int result = 0;
        try {
            ContactManager.getInstance().createSubscriber(user.getJID(),user.getDisplayName(), tips);
            if(isStranger)
                showToast(context.getString(R.string.add_new_user));
            else {
                FriendNoticeManager.getInstance().updateAddFriendNoticeTips(user.getJID(), tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
            showToast(context.getString(R.string.add_new_user_failure));
            // On failure the pending friend notice for a stranger is removed; returns 0 on success
            // and -1 on failure.
            if((isStranger))
                FriendNoticeManager.getInstance().delNoticeByWith(user.getJID());
        }
        return result;
    }


    public static boolean beforeTransmitDoCheck(ChatMessage chatMessage,boolean showHint,boolean allowSendFile){
        if(chatMessage==null)
            return false;
        // Burn-after-read messages may only be forwarded by their sender.
        if("burn_after_read".equals(chatMessage.getDestroy())&&(!"send_message".equals(chatMessage.getDir()))) {
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        String msgType =  chatMessage.getType();
        if("muc_vote".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("muc_review".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("sip_call".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("voip_call".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("call".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("ak_call".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }

        if("tips".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("screenshot".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("redpocket".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("tips_redpocket".equals(msgType)){
            if (showHint) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
            }
            return false;
        }
        if("articles".equals(msgType)){
            ArrayList<IMMessage.ArticleMsgInfo> infos =chatMessage.getArticlesInfo();
            // A single invalid article blocks the whole forward; null entries are skipped, and a
            // null or empty list passes on to the attachment check.
            if(infos!=null&&infos.size()>0){
                for(IMMessage.ArticleMsgInfo info : infos){
                    if((info!=null)&&!info.valid){
                        if (showHint) {
                            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.transmit_include_not_supported_msg));
                        }
                        return false;
                    }
                }
            }
        }
        // Passes opId 5 so missing attachments are reported as lost source files.
        return beforeOpCheckMessageAttach(chatMessage,showHint,allowSendFile, 5);
    }

    public static A<String>cacheWebViewBitmap(Bitmap bitmap,String mimetype){
        // Runs lazily, so the file is only written when the returned stream is subscribed to.
        return A.just(bitmap).map(bit -> {
            String ext = "jpg";
            if(!TextUtils.isEmpty(mimetype)){
                // Assumes an "image/..." MIME type: "image/png" gives "png"; a null or empty type
                // falls back to "jpg".
                ext = mimetype.substring(6);
            }
            long bitmapId = bit.hashCode();
            String path = FileUtils.getGlobalCachePath()+bitmapId+"."+ext;
            AvatarPathUtils.saveImage(bit,path);
            return path;
        });
    }

    public static int[] calculateScaledSize(ChatMessage msg) {
        return calculateScaledSize(msg.getAttachment(), "group".equals(msg.getChatType()));
    }

    @SuppressLint("CheckResult")
    public static void captureImage(final Activity activity, final File f, final BaseActivity2 activity2) {
        if (activity == null || f == null) {
            Logger.w(logTag, "illegal params:" + activity + ",f：" + f);
            return;
        }
        // The camera opens with request code 4 only after the CAMERA permission is granted; a
        // denial goes to handleCameraDenied.
        activity2.getRxPermissions().request(Manifest.permission.CAMERA).subscribe(grant -> {
            if (grant) {
                // The flag is set before the camera activity starts.
                AKApplication.needFinishMainActivity = true;
                activity.startActivityForResult(getImageCaptureIntent(activity, f), 4);
            } else {
                handleCameraDenied(activity2);
            }
        });
    }


    public static boolean checkAKPwd(String password) {
        if (TextUtils.isEmpty(password)) {
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.passwd_not_null)));
            return false;
        }
        int leng = password.length();
        // Length counts UTF-16 chars; 8 and 30 are both accepted.
        if (leng < 8 || leng > 30) {
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.pwd_length_less)));
            return false;
        }
        // Rejects any character outside 0x21..0xFF, so spaces, control characters and anything
        // above Latin-1 (for example CJK) fail this check.
        String regExForbid = "[^\\x21-\\xff]";
        Pattern pf = Pattern.compile(regExForbid, Pattern.CASE_INSENSITIVE);
        Matcher matef = pf.matcher(password);
        if (matef.find()) {
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.pwd_contains_illegal_chars)));
            return false;
        }
        String regExDigit = "[0-9]+";
        String regExAlpha = "[a-z]+";
        // CASE_INSENSITIVE lets [a-z] match upper-case letters too, so "Abcdefg1" passes; at least
        // one digit and one letter must appear anywhere in the password.
        Pattern pd = Pattern.compile(regExDigit, Pattern.CASE_INSENSITIVE);
        Pattern pa = Pattern.compile(regExAlpha, Pattern.CASE_INSENSITIVE);

        Matcher matd = pd.matcher(password);
        boolean resd = matd.find();
        Matcher mata = pa.matcher(password);
        boolean resa = mata.find();
        if (!(resd && resa)) {
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.pwd_must_include_number_and_letter)));
            return false;
        }

        return true;
    }


    public static boolean checkBackendPermission(final Activity activity) {
        // Returns false while the dialog is shown, so the caller must not proceed; below Android M
        // this always returns true.
        if (!isIgnoringBatteryOptimizations() &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            final AKeyDialog dialog = new AKeyDialog(activity);
            dialog.setTitle(context.getString(R.string.app_backend_dialog_title));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(context.getString(R.string.app_backend_dialog_msg));
            dialog.setNegativeButton(context.getString(R.string.app_backend_dialog_cancel), v -> {
                dialog.dismiss();
            });
            dialog.setPositiveButton(context.getString(R.string.app_backend_dialog_ok), v -> {
                Intent intent = new Intent(context, SystemSettingActivity.class);
                activity.startActivity(intent);
                dialog.dismiss();
            });
            dialog.show();
            return false;
        }

        return true;
    }



    public static A<File> checkImageRotation(final Context context, File f) {
        return A.just(f)
                .map(new ImageRotationFunction(context));
    }







    public static void checkTimeDiff(long srvTime, String tag) {
        Logger.i(logTag, "check time diff," + tag + ":" + srvTime);
    }



    public static void delBritVideoMeeting(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("xylink-private://joinMeeting"));
        // Launches only when some activity handles the meeting link; otherwise shows the "not
        // installed" toast.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        boolean isValidIntent = activities != null && activities.size() > 0;
        if (isValidIntent) {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } else {
            showToast(context.getString(R.string.video_call_brit_uninstall));
        }
    }

    public static int deleteOneFriend(@NonNull User lastSelectedUser, BaseActivity2 activity) {
        if(lastSelectedUser==null) {
            Logger.w(logTag,"be deleted user is null");
            return -1;
        }
        String displayId = lastSelectedUser.getJID();
        // Returns -1 when deletion is blocked and 0 otherwise, including when offline, where only
        // the connection toast is shown.
        if(isAKeyAssistant(displayId)){
            showToast(activity.getContext().
                    getString(R.string.delete_customerservice_hint, lastSelectedUser.getDisplayName()));
            return -1;
        }
        // A user in an active unstable chat cannot be deleted; the current screen is also
        // finished.
        if (displayId.equals(UnstableChatManager.getIntance().getmActiveUnstableChatJID())) {
            StringBuilder tips = new StringBuilder();
            tips.append(lastSelectedUser.getDisplayName()).append(activity.getString(R.string.in_a_voice_call_new_unstablemessage_with_you)).append(activity.getString(R.string.apoint)).append(activity.getString(R.string.eidt_wait));
            showToast(tips.toString());
            activity.getActivity().finish();
            return -1;
        }
        if (ChatUtils.checkIsConnected() == false) {
            return 0;
        } else {
            // The delete dialog is skipped while a voice call with this user is in progress.
            if (FriendNoticeManager.getInstance().getmCurrentCallUser() != null && FriendNoticeManager.getInstance().getmCurrentCallUser().getJID().equals(lastSelectedUser.getJID())) {
                StringBuilder tips = new StringBuilder();
                tips.append(FriendNoticeManager.getInstance().getmCurrentCallUser().getDisplayName()).append(activity.getString(R.string.in_a_voice_call_with_you)).append(activity.getString(R.string.apoint)).append(activity.getString(R.string.eidt_wait));
                showToast(tips.toString());
            } else {
                showDeleteUserDialog(activity, lastSelectedUser);
            }
        }

        return 0;
    }
}
