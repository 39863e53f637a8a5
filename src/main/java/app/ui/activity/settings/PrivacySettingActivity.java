/*
 * Privacy settings screen whose switches send each change to the server and put it back when the
 * server refuses it. The three receipt switches write their value through PrivacyManager and then
 * start a PropertySyncThread. If that thread does not get "success", it shows the server message
 * and runs an Action on the UI thread to flip the switch back. The show-phone and screenshot
 * switches edit the current user object and send it with UserMeUpdateTask, which reverts both the
 * object and the switch on failure. The search switches hand off to SetSearchSwitchTask. EventBus
 * events and a security-mode broadcast redraw switches and title colours, and
 * setCheckedImmediatelyNoEvent is used for every redraw so that no listener fires.
 */
package app.ui.activity.settings;

import ak.event.PhoneUpdateEvent;
import ak.event.SearchSwitchUpdateEvent;
import ak.event.ToastEvent;
import ak.event.UpdateInfoEvent;
import ak.event.UserOptionEvent;
import ak.im.BroadcastActions;
import ak.im.R;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.PrivacyManager;
import app.im.task.SetSearchSwitchTask;
import app.im.ui.activity.SwipeBackActivity;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Logger;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import de.greenrobot.event.EventBus;

public class PrivacySettingActivity extends SwipeBackActivity {
    private SharedPreferences prefs;
    private AKSwitchBtn showPhoneSwitch;
    private AKSwitchBtn searchPhoneSwitch;
    private AKSwitchBtn commonMsgReceiptsSwitch;
    private AKSwitchBtn readBurnReceiptsSwitch;
    private AKSwitchBtn showReceiptsSwitch;
    private AKSwitchBtn screenshotPunishSwitch;
    private AKSwitchBtn searchAsimIdSwitch;
    private LinearLayout showPhoneLayout;
    private TextView showPhoneText;
    private TextView searchPhoneText;
    private TextView titleText;
    private AKeyDialog dialog = null;

    /**
     * Picks secure or non-secure title colours from AKeyManager.isSecurity(). titleText must
     * already be set, which init() does in onCreate before the first onResume.
     */
    final void applyTitleTheme(){
        View mainHead  = findViewById(R.id.main_head);
        if(AKeyManager.isSecurity()){
            mainHead.setBackgroundColor(getResources().getColor(R.color.sec_title_unpress));
            titleText.setBackgroundResource(R.drawable.sec_title_selector);
        }else{
            mainHead.setBackgroundColor(getResources().getColor(R.color.unsec_title_unpress));
            titleText.setBackgroundResource(R.drawable.unsec_title_selector);
        }
    }
    /**
     * Sets each switch's starting state without firing events before attaching its listener, so
     * opening the screen sends nothing to the server.
     */
    private void init(){
        prefs = getSharedPreferences("asim_im_settings_pref", Context.MODE_PRIVATE);

        titleText = (TextView) findViewById(R.id.tv_title_back);

        titleText.setOnClickListener(v -> finish());

        commonMsgReceiptsSwitch = (AKSwitchBtn)findViewById(R.id.common_msg_recepits_toggle_btn);

        commonMsgReceiptsSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch());
        // Receipt switches all follow the same pattern: store locally right away, then sync in the
        // background, with the Action as the rollback if the sync fails.
        commonMsgReceiptsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrivacyManager.Companion.getInstance().setPrivacySwitch(isChecked,"sendRecvReadReceipts");
            Action action = () -> {
                // The rollback sets the switch to the inverse of what AppConfigManager now
                // reports, then writes that resulting switch state back under the same key.
                commonMsgReceiptsSwitch.setCheckedImmediatelyNoEvent(!AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch());
                PrivacyManager.Companion.getInstance().setPrivacySwitch(commonMsgReceiptsSwitch.isChecked(),"sendRecvReadReceipts");
            };
            PropertySyncThread propertySyncThread = new PropertySyncThread(action, "sendRecvReadReceipts");
            propertySyncThread.start();
        });
        readBurnReceiptsSwitch = (AKSwitchBtn)findViewById(R.id.read_burn_msg_recepits_toggle_btn);
        readBurnReceiptsSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getPrivacyDestroySwitch());
        readBurnReceiptsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrivacyManager.Companion.getInstance().setPrivacySwitch(isChecked,"sendDestroyReceipts");
                Action action = () -> {
                    readBurnReceiptsSwitch.setCheckedImmediatelyNoEvent(!AppConfigManager.getInstance().getPrivacyDestroySwitch());
                    PrivacyManager.Companion.getInstance().setPrivacySwitch(readBurnReceiptsSwitch.isChecked(),"sendDestroyReceipts");
                };
                PropertySyncThread propertySyncThread = new PropertySyncThread(action, "sendDestroyReceipts");
                propertySyncThread.start();
            }
        });
        showReceiptsSwitch = (AKSwitchBtn)findViewById(R.id.show_recepits_toggle_btn);
        showReceiptsSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getPrivacyShowSwitch());
        showReceiptsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener reads isChecked() from the switch itself rather than the callback
                // argument; the two are the same value here.
                PrivacyManager.Companion.getInstance().setPrivacySwitch(showReceiptsSwitch.isChecked(),"showReceiptsLabel");
                Action action = () -> {
                    showReceiptsSwitch.setCheckedImmediatelyNoEvent(!AppConfigManager.getInstance().getPrivacyShowSwitch());
                    PrivacyManager.Companion.getInstance().setPrivacySwitch(showReceiptsSwitch.isChecked(),"showReceiptsLabel");
                };
                PropertySyncThread propertySyncThread = new PropertySyncThread(action, "showReceiptsLabel");
                propertySyncThread.start();
            }
        });

        showPhoneLayout =  (LinearLayout) findViewById(R.id.show_phone_switch_layout);
        showPhoneSwitch = (AKSwitchBtn)findViewById(R.id.show_phone_switch_btn);
        showPhoneText = (TextView)findViewById(R.id.show_phone_switch_txt);
        searchPhoneText = (TextView)findViewById(R.id.search_user_phone_txt);
        // Sets the switch's checked and enabled state before the listener is attached, so this
        // first draw triggers no update.
        refreshShowPhoneSwitch();
        showPhoneSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            User userMe = ContactManager.getInstance().getUserMe();
            // The flag is stored as the string "true" or "false" on the shared user-me object.
            if(showPhoneSwitch.isChecked()){//显示手机号码
                userMe.setShowPhoneNumber("true");
            }else {
                userMe.setShowPhoneNumber("false");
            }
            // Sent to the server only when the user-level allow flag is on; otherwise only the
            // in-memory user object changes. refreshShowPhoneSwitch disables the switch in that
            // case.
            if(AppConfigManager.getInstance().isAllowShowNumberToFriendByUser()){
                UserMeUpdateTask task = new UserMeUpdateTask(userMe,1);
                task.execute("update.info");
            }
        });

        searchAsimIdSwitch = (AKSwitchBtn)findViewById(R.id.search_asim_btn_me);
        searchAsimIdSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getSearchAsimId());
        searchAsimIdSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            String jId = ContactManager.getInstance().getUserMe().getJID();
            String switchType = searchAsimIdSwitch.isChecked() ? "on":"off";
            // The boolean argument tells the two search switches apart: false here for the account
            // id, true below for the phone number. The switch is handed to the task through
            // setCurrBtn.
            SetSearchSwitchTask task = new SetSearchSwitchTask(jId,switchType,false,context);
            task.setCurrBtn(searchAsimIdSwitch);
            task.execute();
        });

        searchPhoneSwitch = (AKSwitchBtn)findViewById(R.id.search_phone_btn_me);
        refreshSearchPhoneSwitch();
        searchPhoneSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            String jId = ContactManager.getInstance().getUserMe().getJID();
            String switchType = searchPhoneSwitch.isChecked() ? "on":"off";
            SetSearchSwitchTask task = new SetSearchSwitchTask(jId,switchType,true,context);
            task.setCurrBtn(searchPhoneSwitch);
            task.execute();
        });
        screenshotPunishSwitch = (AKSwitchBtn)findViewById(R.id.signalchat_screenshot_toggle_btn);
        screenshotPunishSwitch.setCheckedImmediatelyNoEvent(ContactManager.getInstance().getUserMe().isScreenShotPunish());
        screenshotPunishSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            User userMe = ContactManager.getInstance().getUserMe();
            if(screenshotPunishSwitch.isChecked()){
                userMe.setScreenShotPunish(true);
            }else{
                userMe.setScreenShotPunish(false);
            }
            UserMeUpdateTask task = new UserMeUpdateTask(userMe,2);
            task.execute("update.info");
        });
        // Hides the receipts section; its switches are still set up and stay bound to events.
        findViewById(R.id.llReceipts).setVisibility(View.GONE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_settings);
        // Registered before init, so the onEventMainThread handlers below can refresh the switches
        // for as long as the screen exists.
        EventBusUtils.register(this);
        init();
    }

    @Override
    public void onDestroy() {
        if(dialog!=null){
            dialog.dismiss();
        }
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    /**
     * Sends one named property to the server off the main thread. Any outcome other than a
     * "success" reply runs the callback, including a null reply and a null property name.
     */
    public class PropertySyncThread extends Thread {
        private String propertyName;
        Action callback;

        public PropertySyncThread(Action callback, String property) {
            this.callback = callback;
            propertyName = property;
        }

        @Override
        public void run() {
            super.run();
            String res = null;
            if(propertyName!=null){
                // A reply of exactly "success" ends the thread with no toast and no rollback.
                res= ContactManager.getInstance().setMyPropertiesToServer(propertyName);
                if("success".equals(res)){
                    return;
                }
            }
            // A non-empty failure reply is shown to the user: the JSON "description" field when
            // the reply parses as JSON, otherwise the raw text. A parse exception leaves
            // jsonObject null, so the raw text is shown.
            if (!TextUtils.isEmpty(res)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    String description = jsonObject.getString("description");
                    if (!TextUtils.isEmpty(description)) {
                        EventBusUtils.sendEvent(new ToastEvent(description));
                    }
                } else {
                    EventBusUtils.sendEvent(new ToastEvent(res));
                }


            }
            // 同步失败，回滚开关状态
            PrivacySettingActivity.this.runOnUiThread(() -> callback.doSomething());
        }
    }

    /**
     * Rollback callback that PropertySyncThread runs on the UI thread.
     */
    public interface Action {
        void doSomething();
    }
    /**
     * 手机更新后的通知
     */
    public void onEventMainThread(PhoneUpdateEvent phoneUpdateEvent){
        // Phone data changed, so the show-phone switch is recomputed from the current config and
        // user.
        refreshShowPhoneSwitch();
    }


    public void onPause() {
        super.onPause();

        // Pairs with the register in onResume, so the receiver is active only while the screen is
        // in the foreground.
        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyTitleTheme();
        }
    };
    @Override
    public void onResume(){
        super.onResume();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(BroadcastActions.SECURITY_MODE_CHANGED);
        registerReceiver(receiver, intentfilter);
        // Applied on every resume because a security-mode change while paused produces no
        // broadcast here.
        applyTitleTheme();
    }
    /**
     * Sends the edited user-me object to the server; updateType 1 is the show-phone flag and 2 is
     * the screenshot flag. The first execute() argument names the UpdateInfoEvent posted on
     * success.
     */
    public class UserMeUpdateTask extends AsyncTask<String,Void,Boolean>{

        private User user;
        private int updateType ;
        public  UserMeUpdateTask(User user,int updateType){
            this.user = user;
            this.updateType = updateType;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... eventNames) {
            Thread.currentThread().setName("update-user-me");
            Akeychat.UserPublicSetResponse response = null;
            // The numeric argument to updateUserPublicInfo is picked from updateType; any other
            // type leaves response null, and the task fails.
            if(1 == updateType){
                response = ContactManager.getInstance().updateUserPublicInfo(user, 16,null);
            }else if(2 == updateType){
                response = ContactManager.getInstance().updateUserPublicInfo(user, 19,null);
            }
            if(response==null){
                Logger.w("SettingsActivity","set failed return");
                return false;
            }
            //更新内存中的用户
            ContactManager.getInstance().setUserMe(user);
            Logger.i("SettingsActivity", "user me :" + user.toString());
            //发出属性改变的事件
            try {
                // Any exception from posting the event is ignored, so the task still reports
                // success.
                EventBus.getDefault().post(new UpdateInfoEvent(eventNames[0]));
            }catch (Exception ignor){
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            // On failure, flips the field that was edited back on both the user object and the
            // switch. Example: the user turned show-phone on, so isShowPhoneNumber() is true; it
            // is set to "false" and the switch is unchecked.
            if (!res) {
                getIBaseActivity().showToast(R.string.add_new_user_failure);
                if(1 == updateType){
                    boolean isShowPhone = user.isShowPhoneNumber();
                    user.setShowPhoneNumber(""+(!isShowPhone));
                    showPhoneSwitch.setCheckedImmediatelyNoEvent(!isShowPhone);
                }else if(2 == updateType){
                    boolean screenShotPunish = user.isScreenShotPunish();
                    user.setScreenShotPunish(!screenShotPunish);
                    screenshotPunishSwitch.setCheckedImmediatelyNoEvent(!screenShotPunish);
                }
            } else {
                Logger.w("SettingsActivity", "other br,type:" + updateType);
            }
        }
    };


    /**
     * The switch is editable only when both the system flag and the user-level allow flag are on.
     * Otherwise it is locked and shows the system flag. Example: system true and allow false gives
     * a checked, disabled switch. The label turns grey when the switch is disabled and dark grey
     * when it is enabled.
     */
    private void refreshShowPhoneSwitch(){
        boolean isActive = AppConfigManager.getInstance().isShowNumberToFriendBySystem();
        boolean isOpen   = AppConfigManager.getInstance().isAllowShowNumberToFriendByUser();
        Logger.d("SettingsActivity","showNumber:"+isActive+"   allowShow:"+isOpen);
        if(!isActive || !isOpen){
            showPhoneSwitch.setCheckedImmediatelyNoEvent(isActive);
            showPhoneSwitch.setEnabled(false);
        }else{
            showPhoneSwitch.setCheckedImmediatelyNoEvent(ContactManager.getInstance().getUserMe().isShowPhoneNumber());
            showPhoneSwitch.setEnabled(true);
        }
        if(showPhoneSwitch.isEnabled()){
            showPhoneText.setTextColor(getResources().getColor(R.color.darkgray));
        }else{
            showPhoneText.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    /**
     * Same rules as refreshShowPhoneSwitch for phone search. When enabled, the checked state comes
     * from AppConfigManager.getSearchPhoneNum() rather than from the user object.
     */
    private void refreshSearchPhoneSwitch(){
        boolean isActive = AppConfigManager.getInstance().isSearchUserByPhoneSystem();
        boolean isOpen   = AppConfigManager.getInstance().isAllowSearchUserByPhoneDefined();
        Logger.d("SettingsActivity","searchUser:"+isActive+"   allowSearch:"+isOpen);
        if(!isActive || !isOpen){
            searchPhoneSwitch.setCheckedImmediatelyNoEvent(isActive);
            searchPhoneSwitch.setEnabled(false);
        }else{
            searchPhoneSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getSearchPhoneNum());
            searchPhoneSwitch.setEnabled(true);
        }
        if(searchPhoneSwitch.isEnabled()){
            searchPhoneText.setTextColor(getResources().getColor(R.color.darkgray));
        }else{
            searchPhoneText.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    /**搜索手机号 开关状态更新完毕回调 */
    public void onEventMainThread(SearchSwitchUpdateEvent event){
        // Re-reads the config so the switch matches the outcome of the search switch update.
        refreshSearchPhoneSwitch();
    }    /**隐私选项状态更新回调 */
    /**
     * Option codes 1 to 7 map to the seven switches, and other codes are ignored. The NoEvent
     * setter keeps these updates from starting another server sync.
     */
    public void onEventMainThread(UserOptionEvent setProperty){
        switch (setProperty.getmOption()){
            case 1:
                commonMsgReceiptsSwitch.setCheckedImmediatelyNoEvent(setProperty.ismOptionState());
                break;
            case 2:
                readBurnReceiptsSwitch.setCheckedImmediatelyNoEvent(setProperty.ismOptionState());
                break;
            case 3:
                showPhoneSwitch.setCheckedImmediatelyNoEvent(setProperty.ismOptionState());
                break;
            case 4:
                showReceiptsSwitch.setCheckedImmediatelyNoEvent(setProperty.ismOptionState());
                break;
            case 5:
                searchAsimIdSwitch.setCheckedImmediatelyNoEvent(setProperty.ismOptionState());
                break;
            case 6:
                searchPhoneSwitch.setCheckedImmediatelyNoEvent(setProperty.ismOptionState());
                break;
            case 7:
                screenshotPunishSwitch.setCheckedImmediatelyNoEvent(setProperty.ismOptionState());
                break;
            default:
                break;
        }
    }
}
