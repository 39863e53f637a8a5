package ak.im.utils;

import ak.application.AKApplication;
import app.comm.Base64Codec;
import app.comm.StringUtils;
import ak.f.ToastEventFactory;
import ak.im.AnimRes;
import ak.im.AppContext;
import ak.im.StringRes;
import ak.im.module.AKStrException;
import ak.im.module.Attachment;
import ak.im.module.BotInfo;
import ak.im.module.ChannelInfo;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.MessageContent;
import ak.im.module.OperationItem;
import ak.im.module.ThirdAppInfo;
import ak.im.module.ThumbnailInfo;
import ak.im.module.User;
import ak.im.modules.display_name.DisplayNameHelper;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.AvatarManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.FriendNoticeManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import app.im.ui.activity.BaseActivity2;
import ak.k.RetryInterceptor;
import ak.k.ServerDiscoveryApi;
import ak.l.BaseObserver;
import ak.view.AKeyDialog;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.A;
import io.reactivex.C;
import io.reactivex.H;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.AutoSize;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.a.b.k;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Static helpers for chat screens. Apart from the density and canvas constants, the only shared
 * state is autoAddFriendSubscriber.
 */
public final class ChatUtils {

    /**
     * The mime checks use contains, so any type with "image" takes the image branch. A "text" type
     * goes to the text branch only when text is empty. Everything else, including a null mimeType,
     * becomes a file message with text as the path.
     */
    public static ChatMessage generateChatMessageByShareContent(String mimeType, String text, String to, String chatType, Intent intentData) {

        ChatMessage message;
        if (mimeType != null && mimeType.contains("image")) {
            String srcImg = prepareImageFileBeforeSend(text);
            Logger.i(logTag, "we send image path:" + srcImg);
            message = MessageManager.generateOneImageMessage(srcImg, to,chatType, "", "never_burn",0,null,null);
            ThumbnailInfo childMsgThumb = ChatUtils.generateAKImageThumb(srcImg);
            Attachment at = message.getAttachment();
            at.setThumbUri(childMsgThumb.thumbnailPath);
            at.setWidth(childMsgThumb.width + StringUtils.getEmptyString());
            at.setHeight(childMsgThumb.height + StringUtils.getEmptyString());
        }else if (mimeType != null && mimeType.contains("text") && TextUtils.isEmpty(text)){
            String txt = null;
            // On API 16 and up, the first clip item is tried first, with EXTRA_TEXT as the
            // fallback when it has no text. Below 16, only EXTRA_TEXT is read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ClipData clipData = intentData.getClipData();
                if (clipData != null && clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item != null && item.getText() != null) {
                        txt = item.getText().toString();
                    }
                }
                if (TextUtils.isEmpty(txt)) {
                    txt = intentData.getExtras().getString(
                            Intent.EXTRA_TEXT);
                }
            } else {
                Bundle extras = intentData.getExtras();
                txt = extras.getString(
                        Intent.EXTRA_TEXT);
            }
            message = MessageManager.generateOneTextMessage(txt,chatType,to,"never_burn",null,"");
        }else{
            Logger.i(logTag,"we get mime type in file br:"+mimeType);
            if (AvatarPathUtils.isImage(text)){
                message = MessageManager.getInstance().generateOneFileMessage(text,to,chatType,"never_burn",null,null,false,false);
            }else {
                message =MessageManager.getInstance().generateOneFileMessage(text,to,chatType,"never_burn",null,null,false,false);
            }
        }

        return message;
    }

    public static ChatMessage generateAKShareMsgByIntent(String to, String chatType, Intent intent){
        String realActionData2 = parseOuterActionData(intent);
        JSONObject obj2 = JSON.parseObject(realActionData2);
        // Input that does not parse to a JSON object is dropped with a log line and no toast.
        if (obj2 == null){
            Logger.w(logTag,"illegal data ignore it");
            return null;
        }
       return generateAKShareMsgByJson(to,chatType,obj2);
    }

    public static ChatMessage generateAKShareMsgByJson(String to, String chatType, JSONObject json){
        if (json == null){
            Logger.w(logTag,"illegal data ignore it");
            return null;
        }
        // Checks run in a fixed order: app id, content type (only "webpage"), title, url, then the
        // locally known app. Each failure shows its own toast and returns null.
        String appId = json.getString("ak_share_app_id");
        if (TextUtils.isEmpty(appId)){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(StringRes.illegal_app_id)));
            return null;
        }
        String contentType = json.getString("ak_share_content_type");
        if (TextUtils.isEmpty(contentType)){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(StringRes.not_supported_share_content)));
            return null;
        }
        if(!"webpage".equals(contentType)){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(StringRes.not_supported_share_content)));
            return null;
        }
        String webTitle = json.getString("ak_share_web_title");
        if (TextUtils.isEmpty(webTitle)){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(StringRes.share_web_info_error)));
            return null;
        }
        String webUrl = json.getString("ak_share_web_url");
        if (TextUtils.isEmpty(webUrl)){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(StringRes.share_web_info_error)));
            return null;
        }
        String webDes = json.getString("ak_share_web_des");
        if (TextUtils.isEmpty(webTitle)){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(StringRes.share_web_info_error)));
            return null;
        }
        ThirdAppInfo localThirdAppInfo = MessageManager.getInstance().getThirdAppInfo(appId);
        if (localThirdAppInfo == null){
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(StringRes.illegal_app_id)));
            return null;
        }
        String webThumUrl = json.getString("ak_share_web_thumb");
        // Without a thumbnail, the third-party app's logo is used instead.
        if (TextUtils.isEmpty(webThumUrl)){
            webThumUrl = localThirdAppInfo.getAppLogo();
        }
        String appNickName = localThirdAppInfo.getAppName();
        String appIcon = localThirdAppInfo.getSmallAppLogo();
        MessageContent content = new MessageContent();
        content.setChatType(chatType)
                .setWith(to)
                .setMessageContentType(contentType)
                .setAppId(appId)
                .setAppName(appNickName)
                .setAppIcon(appIcon)
                .setWebUrl(webUrl)
                .setWebDes(webDes)
                .setWebThumbUrl(webThumUrl)
                .setWebTitle(webTitle);
        ChatMessage message = MessageManager.generateOneShareWebMessage(content);
        Logger.i(logTag,"check p:"+appId+","+appNickName+","+webTitle+","+webDes+","+webThumUrl+appIcon);
        return message;
    }

    /**
     * Writes the review results as CSV. The columns are subject, expert name, one column per
     * review item (name and max score), then feedback. Rows end with CRLF.
     */
    public static void exportCSV(final Group group, Akeychat.MucReviewInfo info, final BaseActivity2 ac) {
        // 处理为csv文件
        if (info == null) {
            Logger.w(logTag,"info is empty");
            return;
        }
        if (group == null){
            Logger.w(logTag,"your group is null pls check it");
            return;
        }
        Akeychat.MucReviewResult result = info.getResult();
        if (result == null){
            Logger.w(logTag,"empty result");
            showToast(StringRes.nothing_feedback);
            return;
        }
        List<Akeychat.UserMucReviewResult> results = result.getUserReviewResultListList();
        if (results == null  || results.size() == 0){
            Logger.w(logTag,"empty vote list");
            showToast(StringRes.nothing_feedback);
            return;
        }
        StringBuilder csvBuilder = null;
        for (Akeychat.UserMucReviewResult curResult : results){
            if (curResult.getMucReviewItemListCount() == 0){
                continue;
            }
            // The header is built only when the first reviewer with at least one item is found. If
            // every reviewer has zero items, the nothing_feedback toast is shown and no file is
            // made.
            if (csvBuilder == null){
                csvBuilder = new StringBuilder();
                csvBuilder.append(ac.getString(StringRes.review_subject)).append(",").append(ac.getString(StringRes.review_expert_name));
                for (Akeychat.MucReviewItem item : info.getMucReviewItemListList()){
                    csvBuilder.append(",").append(ResourceUtils.getStrByResId(StringRes.review_index_name_x,item.getName(),item.getMaxScore()));
                }
                csvBuilder.append(",").append(ac.getString(StringRes.review_feedback)).append("\r\n");
            }
            // Reviewers not found in the group are skipped. Since the header may already exist,
            // the file can end up holding only the header.
            GroupUser user = group.getMemberByName(curResult.getReviewer());
            if (user == null){
                continue;
            }
            csvBuilder.append(info.getSubject());
            List<Akeychat.MucReviewItem> voteItems = curResult.getMucReviewItemListList();
            csvBuilder.append(",").append(DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(user));
            // Score columns line up with the header only if each reviewer's items come in the same
            // order as info's item list.
            for (Akeychat.MucReviewItem item : voteItems){
                csvBuilder.append(",").append(item.getCurrentScore());
            }
            csvBuilder.append(",").append(curResult.getFeedback()).append("\r\n");
        }
        if (csvBuilder == null){
            showToast(StringRes.nothing_feedback);
            return;
        }
        String csvFileName = handleFileName(info.getSubject());
        // Caps the name taken from the subject, e.g. a 100-char name keeps its first 64 chars
        // before formatting.
        if (csvFileName.length() > 64){
            csvFileName = csvFileName.substring(0,64);
        }
        String csvFileName2 = String.format(ResourceUtils.getStrByResId(StringRes.review_index_x_sub),csvFileName);
        String parentPath = FileUtils.getFilePathByWith(group.getName());
        File file = new File(parentPath + csvFileName2);
        // An existing file is never overwritten. Suffixes -1, -2, … are added to the base name
        // until the name is free.
        int count = 1;
        while(file.exists()){
            csvFileName2 = String.format(ResourceUtils.getStrByResId(StringRes.review_index_x_sub),csvFileName+"-"+count);
            count++;
            file = new File(parentPath + csvFileName2);
        }
        try {
            FileUtils.createNewFile(file);
            // 文件开头写入 UTF-8 BOM
            final byte[] byteMark = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
            FileOutputStream fos = new FileOutputStream(file);
            // The BOM goes to the raw stream before the writer exists, so it precedes all text.
            fos.write(byteMark);
            OutputStreamWriter writer = new OutputStreamWriter(fos, "utf-8");
            writer.write(csvBuilder.toString());
            writer.flush();
            fos.close();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(logTag,"export csv file exception");
        }
        ChatMessage message = MessageManager.getInstance().generateOneFileMessage(file.getAbsolutePath(),null,null,"never_burn","",null,false,false);
        prepareTransmitMsg(message,ac.getActivity());
    }








}
