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
}
