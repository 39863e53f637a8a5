/*
 * Main settings screen: init wires each entry to open a sub-settings screen, start a log upload,
 * or measure and clear cached files. Log upload progress and outcome, and custom-service config
 * changes, arrive as EventBus events handled on the main thread by the onEventMainThread methods,
 * which share the downloadDialog and downloadProgressBar fields. Cache handling uses two methods:
 * calculateCacheSize measures folder sizes on an IO thread and hands a CacheSizeInfo to
 * ClearCacheSearchObserver, and clearCache deletes folder contents on an IO thread and reports to
 * ClearCacheDialogObserver. init must run after setContentView, since it looks up views from that
 * layout.
 */
package app.ui.activity.settings;

import ak.application.AKApplication;
import ak.im.R;
import ak.im.modules.mimotalk.MimoTalkMode;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.AvatarManager;
import ak.im.sdk.manager.MessageManager;
import app.im.ui.activity.SwipeBackActivity;
import ak.im.utils.ChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtils;
import ak.im.utils.Logger;
import ak.im.utils.ResourceUtils;
import ak.event.CustomServiceConfigEvent;
import ak.event.ToastEventFactory;
import ak.event.UploadLogFailedEvent;
import ak.event.UploadLogProgressEvent;
import ak.event.UploadLogSuccessEvent;
import ak.rx.BaseObserver;
import ak.view.AKeyDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 */
public class SettingsActivity extends SwipeBackActivity {
	
	private TextView titleBack;

	private View systemSettingText;

	private View securitySettingText;

	private TextView aboutText;

	private View feedbackText;

	private View privacySettingText;

	private View chatSettingText;
	/**
	 * Upload progress dialog, null while none is shown. The first progress event creates it, and
	 * the success or failure event dismisses it and sets it back to null, so the next upload
	 * builds a fresh one.
	 */
	private AKeyDialog downloadDialog;
	/**
	 * Progress bar inside downloadDialog, assigned only when that dialog is built.
	 */
	private NumberProgressBar downloadProgressBar;
	private View uploadBugView;

	private void init()
	{
		// Registers this activity so the onEventMainThread handlers below receive upload and
		// custom-service events.
		EventBus.getDefault().register(this);
		titleBack = (TextView) findViewById(R.id.tv_title_back);
		uploadBugView=findViewById(R.id.upload_bug);
		titleBack.setOnClickListener((v)->finish());

		Button logout_btn = (Button)findViewById(R.id.logout_btn);
		logout_btn.setOnClickListener((v)->ChatUtils.handleExitProgress(SettingsActivity.this,getIBaseActivity(),getString(R.string.settings_exit_btn),false));

        aboutText = (TextView)findViewById(R.id.about_asim_txt);
        aboutText.setText(String.format(getString(R.string.about), AKApplication.getAppName()));
        aboutText.setOnClickListener((v)->{
            Intent intent = new Intent();
            intent.setClass(context, AboutAPPActivity.class);
            startActivity(intent);
        });

        privacySettingText = findViewById(R.id.privacy_setting_txt);
        privacySettingText.setOnClickListener((v)->{
            Intent intent = new Intent();
            intent.setClass(context, PrivacySettingActivity.class);
            startActivity(intent);
        });
        feedbackText = findViewById(R.id.feedback_asim_txt);
        feedbackText.setOnClickListener((v)->{
			// In the mode reported by MimoTalkMode.isBDSMode the tap is logged and ignored, so no
			// chat opens.
			if (MimoTalkMode.isBDSMode()){
				Logger.w("SettingsActivity", "bd mode forbidden to chat with custom service");
				return;
			}
			ChatUtils.startChatActivity(SettingsActivity.this, ResourceUtils.getJidByName("customerservice"), null, "single", null);
        });
		// The feedback entry is shown only when the app config supports custom service; the
		// CustomServiceConfigEvent handler reapplies this check when the config changes.
		if (!AppConfigManager.getInstance().isSupportCustomService()){
			feedbackText.setVisibility(View.GONE);
		}else {
			feedbackText.setVisibility(View.VISIBLE);
		}

        securitySettingText = findViewById(R.id.security_setting_txt);
        securitySettingText.setOnClickListener((v)->{
            Intent intent = new Intent();
            intent.setClass(context, SecuritySettingActivity.class);
            startActivity(intent);
        });

        chatSettingText = findViewById(R.id.chat_set_txt);
        chatSettingText.setOnClickListener((v)->{
                Intent intent = new Intent();
                intent.setClass(context, ChatSettingActivity.class);
                startActivity(intent);
        });

        systemSettingText = findViewById(R.id.system_set_txt);
        systemSettingText.setOnClickListener((v)->{
            Intent intent = new Intent();
            intent.setClass(context, SystemSettingActivity.class);
            startActivity(intent);
        });

        // Tapping clean cache first measures the folder sizes; see calculateCacheSize.
        findViewById(R.id.clean_cache).setOnClickListener((v)->calculateCacheSize());
        uploadBugView.setVisibility(View.VISIBLE);
        uploadBugView.setOnClickListener((view -> {
            try {
                // The upload runs in the background; its progress and result come as events.
                // An exception in starting it is printed and shown as a failed upload.
                FileUtils.uploadLogFile("manual");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                getIBaseActivity().showHintDialog(context.getString(R.string.up_log_failed));
            }
        }));
	}



    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before content is set, so this precedes
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// A restored instance is closed at once without building the view; mAbnormalStart records
		// this so onDestroy skips dismissing the progress dialog.
		if(savedInstanceState!=null){
			Logger.d("SettingsActivity","savedInstanceState!=null");
			mAbnormalStart=true;
			finish();
			return;
		}
		mAbnormalStart=false;
		setContentView(R.layout.settings);
		init();
	}

	@Override
	public void onDestroy() {
    	if (!mAbnormalStart){
			getIBaseActivity().dismissPGDialog();
		}
		super.onDestroy();
	}

	/**
	 * Dismisses and clears the progress dialog before the hint, so a later upload starts with a
	 * new dialog; if no progress event came, only the hint shows.
	 */
	public void onEventMainThread(UploadLogSuccessEvent es){
		if(downloadDialog!=null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
		getIBaseActivity().showHintDialog(context.getString(R.string.up_log_success));
	}

	/**
	 * Folder sizes from calculateCacheSize, in the unit MessageManager.calculateFolderSize
	 * returns: dataSize covers the global cache and user root, logSize the log folder, and
	 * totalSize their sum.
	 */
	public static class CacheSizeInfo{
    	long dataSize;
    	long logSize;
    	long totalSize;
	}

	/**
	 * Shows a horizontal progress dialog and asks for read-storage permission; on grant it
	 * measures three folders on an IO thread and delivers one CacheSizeInfo to
	 * ClearCacheSearchObserver on the main thread, which also receives the same dialog.
	 */
	@SuppressLint("CheckResult")
	private void calculateCacheSize() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_progressbar_hor, null);
		final AKeyDialog dialog = new AKeyDialog(context);
		dialog.setCanceledOnTouchOutside(false).setView(view).show();
		BaseObserver<CacheSizeInfo> observer = new ClearCacheSearchObserver(SettingsActivity.this, dialog);
		// Reading the folders needs storage permission. If it is refused, the dialog closes, the
		// denial handler runs and no sizes are computed.
		getIBaseActivity().getRxPermissions()
				.request(Manifest.permission.READ_EXTERNAL_STORAGE)
				.subscribe((granted)->{
					if(granted) {
						Observable.create((ObservableOnSubscribe<CacheSizeInfo>) e -> {
							final List<String> list = new ArrayList<>();
							list.add("ak-avatarUrl"); // 用户头像缓存
							// The global cache is measured with a one-name list, the user root and
							// log folders with null.
							long global = MessageManager.calculateFolderSize(FileUtils.getGlobalCachePath(), list);
							long data = MessageManager.calculateFolderSize(FileUtils.getUserRootPath(), null);
							long log = MessageManager.calculateFolderSize(FileUtils.getGlobalLogPath(), null);
							CacheSizeInfo sizeInfo = new CacheSizeInfo();
							// Example: global 3 MB and user root 5 MB give dataSize 8 MB; with a 2
							// MB log folder, logSize is 2 MB and totalSize 10 MB.
							sizeInfo.dataSize = global + data;
							sizeInfo.logSize = log;
							sizeInfo.totalSize = sizeInfo.logSize + sizeInfo.dataSize;
							e.onNext(sizeInfo);
							e.onComplete();
						}).observeOn(AndroidSchedulers.mainThread())
								.subscribeOn(Schedulers.io())
								.subscribe(observer);
					}else {
						dialog.dismiss();
						ChatUtils.handleStorageDenied(getIBaseActivity());
					}
				});

	}

	// 更新上传日志百分比
	public void onEventMainThread(UploadLogProgressEvent es){
		// The first progress event only builds and shows the dialog; each later event sets the bar
		// to that event's percentage.
		if(downloadDialog==null){
			downloadDialog = new AKeyDialog(context);
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = layoutInflater.inflate(R.layout.download_progress_layout, null);
			downloadProgressBar = (NumberProgressBar) contentView.findViewById(R.id.number_progress_bar);
			TextView downloadTitle = (TextView) contentView.findViewById(R.id.download_title);
			downloadTitle.setText(context.getString(R.string.up_log_to_qiniu));
			downloadDialog.setContentView(contentView).setCanceledOnTouchOutside(false).show();
		}else{
			downloadProgressBar.setProgress(es.getPrecent());
		}
	}

	public void onEventMainThread(UploadLogFailedEvent es){
		if(downloadDialog!=null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
		getIBaseActivity().showHintDialog(context.getString(R.string.up_log_failed));
	}

	/**
	 * Reapplies the custom-service visibility rule from init when the config changes.
	 */
	public void onEventMainThread(CustomServiceConfigEvent event){
		if (!AppConfigManager.getInstance().isSupportCustomService()){
			feedbackText.setVisibility(View.GONE);
		}else {
			feedbackText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears avatar bitmaps held by AvatarManager on the calling thread and reuses the given
	 * dialog with a delete-in-progress layout. It then deletes each entry inside the global cache,
	 * user root and log folders on an IO thread, keeping the folders themselves.
	 * ClearCacheDialogObserver receives the result on the main thread.
	 */
	final void clearCache(AKeyDialog dialog){
		AvatarManager.getInstance().clearBitmap();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_progressbar_hor, null);
		TextView titleTV = (TextView) view.findViewById(R.id.progressbar_title);
		TextView tipTV = (TextView) view.findViewById(R.id.progressbar_is_doing_something);
		titleTV.setText(context.getString(R.string.clear_cache));
		tipTV.setText(context.getString(R.string.dialog_processbar_delete));
		dialog.setView(view).setCanceledOnTouchOutside(false).show();
		BaseObserver<String> observer = new ClearCacheDialogObserver(SettingsActivity.this,dialog);
		Observable.create((ObservableOnSubscribe<String>) e -> {
			// listFiles() returns null when the folder does not exist
			File[] files = new File(FileUtils.getGlobalCachePath()).listFiles();
			if (files != null) {
				for (File f : files) {
					FileUtils.deleteFile(f);
				}
			}

			files = new File(FileUtils.getUserRootPath()).listFiles();
			if (files != null) {
				for (File f : files) {
					FileUtils.deleteFile(f);
				}
			}
			files = new File(FileUtils.getGlobalLogPath()).listFiles();
			if (files != null) {
				for (File f : files) {
					FileUtils.deleteFile(f);
				}
			}

			// The success value is emitted right after deletion, and completion follows after a
			// two-second pause on the IO thread.
			e.onNext("success");
			SystemClock.sleep(2000);
			e.onComplete();
		}).observeOn(AndroidSchedulers.mainThread())
		.subscribeOn(Schedulers.io())
		.subscribe(observer);
	}
}
