package ak.im.utils;

import ak.application.AKApplication;
import app.comm.DataCodec;
import app.comm.HexCodec;
import ak.event.ToastEventFactory;
import ak.im.AnimRes;
import ak.im.ColorRes;
import ak.im.StringRes;
import ak.im.AppContext;
import ak.im.module.AKStrException;
import ak.im.module.Attachment;
import ak.im.module.BotInfo;
import ak.im.module.ChannelInfo;
import ak.im.module.ChatMessage;
import ak.im.module.FileItem;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AvatarManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.ConnectionManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.AppConfigManager;
import app.im.task.ImageLoadTask;
import app.im.ui.activity.BaseActivity2;
import app.im.ui.activity.BurnMsgViewActivity;
import app.im.ui.activity.ImagePreviewActivity;
import app.im.ui.activity.RecentChatListActivity;
import app.im.ui.activity.VideoPreviewActivity;
import app.ui.view.AppChooserAdapter;
import app.ui.view.OpenFileDialog;
import ak.im.uitls.phone.PhoneValidator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.pjsip.pjsua2.app.VoIpManager;

/**
*
* Chat utils class
*/
public final class ChatUtils {
	static String logTag="AkeyChatUtils";
	/**
	 * The context is captured when the class loads. openBurnMessage resolves activity classes
	 * against it, not against the passed activity.
	 */
	static Context appContext= AppContext.get();
	/**
	 * Density comes from system resources, so it does not follow any per-app configuration.
	 */
	private static final float density = Resources.getSystem().getDisplayMetrics().density;
	private static final Canvas canvas = new Canvas();

	/**
	 * A null URL never needs verification.
	 */
	public static boolean isNeedVerifyCertificate(URL url){
		if(url==null)
			return false;
		return isNeedVerifyCertificate(url.getHost(),url.getProtocol());
	}
	public static void handleQRCode(String r,BaseActivity2 ac){
		ac.showPGDialog(null, ResourceUtils.getStrByResId(StringRes.recognising_qr__code));
		Observable.just(r)
				.flatMap(ChatUtils::flatRecognisedQRCodeData)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(ChatUtils.generateUGCHandleSubscriber
						(ac,ac.getActivity(),false,null));
	}


	public static void handleSelectAppForOpenFile( ResolveInfo app, String mime, boolean bAlways){
		JSONObject jo=new JSONObject();
		// The keys "pkg" and "isAlways" are stored per MIME type and read back by openFile. Keep
		// both sides in step.
		jo.put("pkg",app.activityInfo.packageName);
		jo.put("isAlways",bAlways);
		AppConfigManager.getInstance().updateSimpleData(mime,jo.toJSONString());

	}
	public static void handleSelectUsers(final BaseActivity2 ac, final Intent intent, final ChatMessage msg){
		// The deleted check runs on the io thread. The consumer then receives either the localized
		// deleted notice or the fixed marker string.
		Observable.just(msg).map(new Function<ChatMessage, String>() {
			@Override
			public String apply(ChatMessage cm) throws Exception {
				boolean deleted=MessageManager.getInstance().isChatMessageDeleted(cm.getUniqueId());
				if(deleted)
					return ResourceUtils.getStrByResId(StringRes.msg_is_deleted_or_remote_destroied);
				return "C-S-M-P";
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SelectUsersConsumer(ac,intent,msg));
	}
	public static boolean isKnownType(String type){
		// The bitwise OR evaluates every comparison, but it gives the same result as a logical OR.
		// This set mirrors the types dispatched in handleQRCodeData.
		boolean known = "userinfo".equals(type) | "groupinfo".equals(type) | "channelinfo".equals(type) | "botinfo".equals(type)
				| "url".equals(type);
		return "server".equals(type) | known;
	}
	public static boolean isPackageInstalled(String packageName, PackageManager packageManager){
		try {
			// An installed but disabled package counts as not installed.
			return packageManager.getApplicationInfo(packageName, 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	public static boolean isWifiNetwork(){
		NetworkInfo networkInfo = ((ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if(networkInfo == null){
			Logger.w(logTag,"network info is null");
			return false;
		}
		return ConnectivityManager.TYPE_WIFI == networkInfo.getType();
	}

	public static int judgeFileSize(Uri uri){
		String path = FileUtils.getPath(AppContext.get(),uri);
		return judgeFileSize(path);
	}
	public static void loadChatMessageBitmap(ChatMessage currentMsg, ImageView iv, Bitmap bitmapToSet, boolean isRefMsg, boolean bSmallPic,int[] thumbWH){
		String localPath = AvatarManager.getInstance().getCachedPath(currentMsg.getUniqueId(),isRefMsg);
		// The view is resized to the thumbnail dimensions only for large pictures.
		if(!bSmallPic){
			AvatarManager.getInstance().refreshImageViewWH(iv,currentMsg,thumbWH);
		}
		// A cached file is shown directly, and bitmapToSet is not applied. Only the task path sets
		// it first as a placeholder.
		if (!TextUtils.isEmpty(localPath)){
			AvatarManager.getInstance().displayChatMessageImage(localPath,ColorRes.image_loading,iv,currentMsg,thumbWH,isRefMsg);
			Logger.w(logTag,"load image from cached local path:"+currentMsg.hashCode()+",id:"+currentMsg.getUniqueId());
			return;
		}
		ImageLoadTask task = new ImageLoadTask(bSmallPic);
		iv.setImageBitmap(bitmapToSet);
		task.setCurrentMsg(currentMsg);
		task.setIsRefMsg(isRefMsg);
		task.setWH(thumbWH);
		task.execute();
	}
	public static void loadBitmap(ChatMessage currentMsg, ImageView iv, Bitmap bitmapToSet, boolean bSmallPic, int[] thumbWH){
		loadChatMessageBitmap(currentMsg,iv,bitmapToSet,false,bSmallPic,thumbWH);
	}
	public static Observable<Bitmap> loadBitmapWithRx(String localPath){
		return Observable.create(new ObservableOnSubscribe<Bitmap>() {
			@Override
			public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
				Bitmap bitmap = FileUtils.readBitmapFromLocalFile(localPath);
				emitter.onNext(bitmap);
				emitter.onComplete();
			}
		});
	}
	public static Attachment loadRefAttachment(Attachment attachment){
		Attachment refAttachment = null;
		if(attachment == null){
			Logger.w(logTag,"attachment is null");
			return null;
		}
		String refBody = attachment.getRefBody();
		if(!ResourceUtils.isEmptyString(refBody)){
			refAttachment = Attachment.loads(refBody);
			if(refAttachment != null){
				// The header is always taken from the outer attachment. The other ref fields are
				// copied only where the inner attachment leaves them empty.
				refAttachment.setRefMsgHead(attachment.getRefMsgHead());
				if(TextUtils.isEmpty(refAttachment.getRefUid())){
					refAttachment.setRefUid(attachment.getRefUid());
				}
				if(TextUtils.isEmpty(refAttachment.getRefSrc())){
					refAttachment.setRefSrc(attachment.getRefSrc());
				}
				if(TextUtils.isEmpty(refAttachment.getRefMsgType())){
					refAttachment.setRefMsgType(attachment.getRefMsgType());
				}
			}
		}
		return refAttachment;
	}
	public static boolean isMobileNumber(TextView editText)
	{
		// All whitespace is stripped before validation. For example, "123 456" is checked as
		// "123456".
		String valueToString = editText.getText().toString().replaceAll("\\s*", "");
		boolean bIsMobileNumber = PhoneValidator.isMobileNumber(valueToString);

		if (!bIsMobileNumber)
		{
			editText.setFocusable(true);
			editText.requestFocus();
			editText.setError(AppContext.get().getResources().getString(StringRes.phone_number_form_error));
			return false;
		}
		return true;

	}
	public static boolean isCountryMobileNumber(TextView editText)
	{
		String valueToString = editText.getText().toString().replaceAll("\\s*", "");
		boolean bIsMobileNumber = PhoneValidator.isCountryMobileNumber(valueToString);

		if (!bIsMobileNumber)
		{
			editText.setFocusable(true);
			editText.requestFocus();
			editText.setError(editText.getContext().getResources().getString(StringRes.phone_number_form_error));
			return false;
		}
		return true;

	}
	public static void logRXException(Throwable throwable){
		logException(throwable);
		// Besides logging, the description of this exception is also shown as a toast.
		if(throwable instanceof AKStrException){
			AKStrException e=(AKStrException)throwable;
			EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(e.des));
		}

	}
	public static String parseOuterActionData(Intent intent){
		String ak=intent.getStringExtra("ak-data");
		if(TextUtils.isEmpty(ak)){
			Logger.w(logTag,"ak-data is empty do not continue");
			return null;
		}
		Logger.i(logTag,"check data:"+ ak);
		// Spaces are removed before hex decoding. The hex text is then decoded again as UTF-8
		// bytes. The result is null for empty input or for any failure in the second decode.
		ak=ak.replaceAll(" ","");
		String hex= HexCodec.hexToString(ak);
		String decompressData=null;
		try {
			decompressData=new String(DataCodec.decode(hex.getBytes("utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decompressData;
	}

	public static void prepareTransmitArticle(IMMessage.ArticleMsgInfo article, Activity ac){
		if(article==null || ac==null){
			Logger.w(logTag,"article or base is null:"+article);
			return;
		}
		Intent intent = new Intent(ac,RecentChatListActivity.class);
		intent.putExtra("purpose","dHJhbnNtaXQtYQ==");
		intent.putExtra("a-m-k",article);
		ac.startActivity(intent);
	}
	public static void openBurnMessage(Activity baseContext,ChatMessage currentMessage) {
		if(baseContext == null){
			Logger.w(logTag, "activity is null");
			return;
		}
		Intent intent = new Intent();

		String msgType  = currentMessage.getType();
		String chatType =  currentMessage.getChatType();

		// The side tag is always "right" here, whatever the message direction.
		intent.putExtra("burn_message_left_or_right_tag", "right");
		intent.putExtra("burn_message_single_or_group_tag", chatType);
		intent.putExtra("message.im.key",currentMessage.getUniqueId());
		// The message is put in the temporary store so the viewer can find it by the unique id
		// passed above.
		MessageManager.addOneMsgIntoTmp(currentMessage);

		if ("image".equals(msgType)){
			intent.setClass(appContext, ImagePreviewActivity.class);
		}else if("video".equals(msgType)){
			intent.setClass(appContext, VideoPreviewActivity.class);
		}else {
			intent.setClass(appContext, BurnMsgViewActivity.class);
		}

		baseContext.startActivity(intent);
	}
	/**
	 * 选择图片
	 */
	public static void pickImage(Activity ac) {
		if(ac == null){
			Logger.w(logTag, "activity is null");
			return;
		}
		// The flag is raised before the picker opens. The result returns to the activity under
		// request code 3.
		AKApplication.pickingImage = true;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		ac.startActivityForResult(intent, 3);
	}
	public static String prepareImageFileBeforeSend(String file){
		String sdCardDirectory = FileUtils.getExternalSDCardRootDirectory();
		// A null SD-card root becomes the empty prefix, which every path starts with. In that case
		// every file is routed through the cache folder.
		if(file.startsWith(sdCardDirectory == null ? "" : sdCardDirectory)){
			File f = new File(file);
			String tempFileName = FileUtils.getGlobalCachePath() + f.getName();
			// copy into the cache folder unless the file already is there
			if(!file.equals(tempFileName)){
				try {
					FileUtils.copyFile(f, tempFileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			file = tempFileName;
		}
		return file;
	}
	public static boolean isOutsideSend(String targetJid){
		// The pattern needs at least one character on each side of a slash. For example, "a/b"
		// matches, while "/b" and "a/" do not.
		return !TextUtils.isEmpty(targetJid)
				&& (targetJid.matches("(.)+/(.)+") || "outside_send".equals(targetJid));
	}
	public static boolean muteAudioFocus(Context context, boolean bMute) {
		boolean bool = false;
		if (context == null)
		{
			Logger.d("ANDROID_LAB", "context is null.");
			return bool;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (bMute){
			// Transient focus is requested with no listener, so a focus loss is never reported
			// back here.
			int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
				bool = true;
			}
		} else {
			// Focus is abandoned with the same null listener that was used for the request.
			int result = audioManager.abandonAudioFocus(null);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			{
				bool = true;
			}
		}
		Logger.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + bool);
		return bool;
	}
	public static boolean isMainThread(){
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	public static boolean needSpeakerMode(SensorEvent sensorEvent, float maxRange) {
		float mDistance = sensorEvent.values[0];
		//maxRange 为 4 时，按 7（远）和 3（近）两个固定值判断
		if(maxRange == 4.0f && mDistance == 7.0f){
			return true;
		}else if(maxRange == 4.0f && mDistance == 3){
			return false;
		} else if (mDistance > 0.0f ) {
			return true;
		}
		return false;
	}
}
