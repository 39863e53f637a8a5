/*
 * Screen for the keep-running switch and the font size entry. The switch mirrors whether the app
 * ignores battery optimizations: onResume reads that state, starts the job service or cancels the
 * connectivity job scheduler to match, and sets the switch, while a user toggle starts the
 * battery-optimization check through ChatUtils. The resuming flag keeps the sync in onResume from
 * being handled as a user toggle. Title bar colors are reapplied on each resume from the AKey
 * security state.
 */
package app.ui.activity.settings;

import ak.im.R;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import app.im.ui.activity.SwipeBackActivity;
import ak.im.utils.ChatUtils;
import ak.im.utils.Logger;
import ak.view.AKSwitchBtn;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class SystemSettingActivity  extends SwipeBackActivity {
  private TextView titleBack;


    private AKSwitchBtn keepRunSwitch;
    private TextView fontSizeText;


    /**
     * True only while onResume syncs the switch; the listener returns at once while it is set.
     */
    boolean resuming;


    private void init()
	{
		titleBack = (TextView) findViewById(R.id.tv_title_back);
	    titleBack.setOnClickListener((v)->finish());
		keepRunSwitch = (AKSwitchBtn)findViewById(R.id.sb_keep_run);

        fontSizeText = (TextView)findViewById(R.id.font_size);
        fontSizeText.setOnClickListener(new FontSizeClickListener(this));
        keepRunSwitch.setOnCheckedChangeListener((buttonView,isChecked)->{
                if (resuming) return;
                // Below Android M the switch is turned back off and the android_m_can_use_only
                // toast is shown.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    getIBaseActivity().showToast(getString(R.string.android_m_can_use_only));
                    keepRunSwitch.setCheckedImmediatelyNoEvent(false);
                    return;
                }
                // If the check throws, the switch is reset to off and an unsupported-device toast
                // is shown; the real state is read again on the next resume.
                try {
                    ChatUtils.checkBatteryOptimizations(this);
                }catch (Exception e){
                    keepRunSwitch.setCheckedImmediatelyNoEvent(false);
                    getIBaseActivity().showToast(getString(R.string.sorry_device_cannot_support));
                    e.printStackTrace();
                }
        });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_settings);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resuming = true;
		boolean isIgnoringBatteryOptimizations = ChatUtils.isIgnoringBatteryOptimizations();
		if (isIgnoringBatteryOptimizations){
            // if platform is L or above, start the job service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The job service starts only when a password is stored in the app config.
                if (!TextUtils.isEmpty(AppConfigManager.getInstance().getPassword()))
                    ChatUtils.startJobService(getIBaseActivity());
            }
        }else {
            // if not ignore battery optimize so cancel connects job
            Logger.w("SystemSettingActivity","not ignore battery optimize so cancel job service");
            ChatUtils.cancelConnectivityJobScheduler();
        }
		// Syncs the switch to the actual state on every resume, so a state changed elsewhere shows
		// when the user returns.
		keepRunSwitch.setCheckedImmediatelyNoEvent(isIgnoringBatteryOptimizations);
		updateTitleTheme();
		resuming = false;
	}

	/**
	 * Picks the secure or non-secure title color and back button selector from
	 * AKeyManager.isSecurity.
	 */
	private void updateTitleTheme() {
			View head = findViewById(R.id.main_head);
			if(AKeyManager.isSecurity()){
					head.setBackgroundColor(getResources().getColor(R.color.sec_title_unpress));
				titleBack.setBackgroundResource(R.drawable.sec_title_selector);
					}else{
				head.setBackgroundColor(getResources().getColor(R.color.unsec_title_unpress));
				titleBack.setBackgroundResource(R.drawable.unsec_title_selector);

				}
	}
}
