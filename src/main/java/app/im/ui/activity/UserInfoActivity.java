/*
 * Shows the profile of one user, named by the "aim_user" intent extra, in one of three modes:
 * contact (0), stranger (1) or the signed-in user (2). init() picks the mode, resolves the User,
 * binds views and click handlers, binds AKCoreService and registers the user-update receiver;
 * updateUserInfo() then fills the fields and sets which buttons and rows show for that mode. Later
 * refreshes arrive through broadcast receivers, EventBus handlers, Handler message 1 and the
 * service connection. The role shown as an identification badge comes from the user's role id, or
 * from the presenter's stranger query. onCreate must create the presenter and set the content view
 * before init(), and onDestroy undoes the registrations only after a normal start.
 */
package app.im.ui.activity;

import ak.contract.UserInfoPresenter;
import ak.event.ActivityCloseEvent;
import ak.event.GroupListChangedEvent;
import ak.event.PhoneUpdateEvent;
import ak.event.PresenceChangedEvent;
import ak.event.RefreshUiEvent;
import ak.event.StrangerQueryEvent;
import ak.event.UserDeletedEvent;
import ak.im.BroadcastActions;
import ak.im.R;
import ak.im.module.Notice;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.modules.mimotalk.MimoTalkSender;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.AvatarManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.service.AKCoreService;
import ak.im.ui.adapter.LabelAdapter;
import ak.im.ui.adapter.OrgDepartmentAdapter;
import ak.im.ui.view.contract.UserInfoView;
import ak.im.utils.CallHelper;
import ak.im.utils.ChatUtils;
import ak.im.utils.ClickUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Logger;
import ak.im.utils.ResourceUtils;
import app.presenter.impl.UserInfoPresenterImpl;
import ak.rx.BaseObserver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.jakewharton.rxbinding2.view.RxView;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import org.pjsip.pjsua2.app.VoIpManager;

public class UserInfoActivity extends SwipeBackActivity implements UserInfoView {

    /**
     * Profile mode: 0 when the local name is a contacts key, 1 for a stranger, 2 for the signed-in
     * user. init() sets it, and updatePhone() and updateUserInfo() read it to choose which fields
     * and buttons show.
     */
    private int mode = 0;
    /**
     * The profile being shown. init() finishes the activity when no User can be resolved, so the
     * click handlers and refresh methods registered later dereference it without further checks.
     */
    User user = null;
    /**
     * Full id from the "aim_user" extra. Its part before "@" is compared with the own username and
     * with the contacts keys to pick the mode.
     */
    String jid = null;

    private Notice notice = null;

    /**
     * Group name from the "group_name_key" extra, handed to the presenter together with the
     * stranger query result.
     */
    private String groupName = null;

    private ImageView avatarImage;
    private ImageView sexIcon;
    private TextView signatureText;
    private TextView locationText;
    private TextView cellphoneText;
    private ImageView authImage;
    private TextView orgText;
    private ImageView modIcon;
    private LinearLayout remarkLayout;
    private LinearLayout addressLayout;
    private RelativeLayout phoneLayout;
    private TextView nicknameText;
    private LinearLayout friendOperLayout;
    private Button addUserButton;
    private Button chatButton;
    private Button videoCallButton;
    private Button unstableGrayButton;
    private Button unstableButton;


    /**
     * Receives the throttled clicks of both unstable buttons. init() disposes any earlier instance
     * before making a new one, so a rerun of init() does not leave the old subscription active,
     * and onDestroy disposes the last one.
     */
    private BaseObserver observer = null;

    protected boolean refreshPending = false;


    private RecyclerView labelsRecycler;
    private LabelAdapter labelAdapter;


    /**
     * Bound in init() with BIND_AUTO_CREATE. On connect it runs init() again, but only when
     * pendingInit is true.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (pendingInit) {
                init();
            }
        }
    };

    /**
     * Set only after the service is bound and userReceiver is registered, so onDestroy undoes both
     * only when init() got that far. Unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    private final int requestType = 1;


    boolean pendingInit = false;


    /**
     * Created with the no-argument constructor while the activity is being built, so it handles
     * messages on the main looper. Message what == 1 refreshes all profile fields and is the
     * signal used by the deferred user lookup in init().
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateUserInfo();
            }
        }
    };

    /**
     * Refreshes the profile on USER_UPDATED, and only once a user has been resolved. It is
     * registered in init() and unregistered in onDestroy, so it stays live while the activity is
     * paused.
     */
    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.USER_UPDATED.equals(intent.getAction())) {
                if (user != null) {
                    updateUserInfo();
                }
            }
        }
    };


    /**
     * Registered in onResume for presence, contact-status and roster changes and removed in
     * onPause, so these refreshes happen only while the screen is in the foreground.
     */
    private BroadcastReceiver presenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i("UserInfoActivity", "receive presence changed broadcast.");
            updateUserInfo();
        }
    };

    private TextView bdsText;
    private TextView thurayaText;
    private TextView whatsappText;
    private TextView emailText;
    private TextView wechatText;
    private LinearLayout orgLayout;
    private LinearLayout labelContainer;
    private RecyclerView orgDepRecycler;
    private OrgDepartmentAdapter orgDepAdapter;
    private RelativeLayout emailLayout;
    private LinearLayout mimotalkLayout;
    private TextView asimIdText;
    private LinearLayout asimIdLayout;
    private Button voipButton;
    private View infoView;
    private View headView;
    private TextView nicknameRemarkText;

    private ImageView identificationImage;
    private TextView identificationText;
    /**
     * Role resolved from the user's role id, or returned by the presenter for a stranger. It
     * drives the identification badge and is passed to presenter.chatByRole from the add button.
     */
    private Role role;
    private UserInfoPresenter presenter;

    /**
     * Chooses the call buttons from the security state. When AKeyManager.isSecurity() holds, a
     * peer other than the assistant gets the normal unstable button if video is supported and the
     * gray one otherwise, and voip is shown for everyone. When it does not hold, all video
     * variants are hidden and voip shows only for the assistant. For example, a secure state
     * without video support gives: unstable button gone, gray button visible, voip visible.
     */
    private void updateActionButtons() {
        if (AKeyManager.isSecurity()) {
            if (!ChatUtils.isAKeyAssistant(jid)) {
                if (isVideoCallSupported()) {
                    unstableButton.setVisibility(View.VISIBLE);
                    unstableGrayButton.setVisibility(View.GONE);

                } else {
                    unstableButton.setVisibility(View.GONE);
                    unstableGrayButton.setVisibility(View.VISIBLE);

                }
            } else {
                videoCallButton.setVisibility(View.GONE);
            }
            voipButton.setVisibility(View.VISIBLE);
        } else {
            unstableButton.setVisibility(View.GONE);
            videoCallButton.setVisibility(View.GONE);
            unstableGrayButton.setVisibility(View.GONE);
            if (!ChatUtils.isAKeyAssistant(jid)) voipButton.setVisibility(View.GONE);
            else voipButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * && binds tighter than ||, so the first branch runs when the shown user is the signed-in user
     * or the jid is a contacts key. Inside it, the mod icon is made visible only for a non-empty
     * binding id and is otherwise left as it was. It runs from onResume and from the
     * security-change listener, and always ends by re-deciding the call buttons.
     */
    final void refreshVisibility() {
        if (this.user != null && AppConfigManager.getInstance().getUsername().equals(user.getName()) || ContactManager.getInstance().contactersContainsKey(jid)) {
            if (user != null && user.getBindingID() != null && user.getBindingID().length() > 0) {
                modIcon.setVisibility(View.VISIBLE);
            }
        } else {
            modIcon.setVisibility(View.GONE);
        }
        updateActionButtons();
    }

    /**
     * Builds the whole screen for the current intent. It runs from onCreate, again from
     * onNewIntent with the new extras, and on service connect when pendingInit is set. The title
     * bar must be set up first, because the mode switch writes titleText.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        jid = getIntent().getStringExtra("aim_user");
        initTitleBar();
        Logger.d("UserInfoActivity", "modify user key,jid:" + jid);
        // The local part decides the mode. For example "alice@host" gives "alice", which is
        // compared with the own username and looked up as a contacts key.
        String name = jid.split("@")[0];

        // The self check comes first, so the signed-in user's own name yields mode 2 even if it is
        // also stored among the contacts.
        if (AppConfigManager.getInstance().getUsername().equals(name)) {
            mode = 2;
        } else if (ContactManager.getInstance().contactersContainsKey(name)) {
            mode = 0;
        } else {
            mode = 1;
        }

        groupName = getIntent().getStringExtra("group_name_key");

        // Init user info
        switch (mode) {
            case 0:
                // The assistant's profile is read from contacts under the fixed key
                // "customerservice" rather than under its jid.
                if (ChatUtils.isAKeyAssistant(jid)) {
                    user = ContactManager.getInstance().getUserIncontacters("customerservice");
                } else {
                    user = ContactManager.getInstance().getUserIncontacters(jid);
                }
                titleText.setText(getString(R.string.friend_profile));
                break;

            case 1:
                // Strangers are fetched by local name. Unless "query_his_info" is false, a
                // StrangerQueryEvent is posted; onEventAsync handles it off the main thread, asks
                // the presenter for the role and then redraws the badge.
                user = ContactManager.getInstance().getOneStrangerByName(jid.split("@")[0], true);
                boolean isQueryHisInfo = getIntent().getBooleanExtra("query_his_info", true);
                if (isQueryHisInfo) {
                    EventBus.getDefault().post(new StrangerQueryEvent(jid));
                }
                titleText.setText(getString(R.string.users_info));
                break;

            case 2:
                titleText.setText(getString(R.string.users_info));
                user = ContactManager.getInstance().getUserMe();
                if (user == null) {
                    Logger.d("UserInfoActivity", "me mode, user is null .");
                }
                break;

            default:
                Logger.i("UserInfoActivity", "other situation");
                user = ContactManager.getInstance().getUserInfoByJid(jid);
                break;
        }

        // Returning here skips view lookup, service binding and receiver registration.
        // receiverRegistered stays false, so onDestroy does not try to undo them.
        if (user == null) {
            Logger.w("UserInfoActivity", "null user finish activity");
            finish();
            return;
        }
        Logger.d("UserInfoActivity", "user:" + user.toString() + ", mode: " + mode);

        avatarImage = findViewById(R.id.user_avatar_img);
        //备注名称
        nicknameRemarkText = (TextView) findViewById(R.id.nickname_remark_txt);

        headView = findViewById(R.id.fl_head);
        identificationImage = findViewById(R.id.identification_img);
        identificationText = findViewById(R.id.identification_txt);
        if (user != null) {
            role = RoleManager.getInstance().getRoleByIdFromDam(user.getUser_role_id());
        }
        // Runs as soon as its two views are found. At this point role comes only from the role id;
        // a stranger's role may replace it later when the query event completes.
        updateIdentification();
        nicknameText = (TextView) findViewById(R.id.user_nickname_txt);
        sexIcon = (ImageView) findViewById(R.id.sex_icon);
        modIcon = (ImageView) findViewById(R.id.mod_icon);
        signatureText = (TextView) findViewById(R.id.tv_signature);
        locationText = (TextView) findViewById(R.id.user_location_txt);
        cellphoneText = (TextView) findViewById(R.id.user_cellphone_txt);
        authImage = (ImageView) findViewById(R.id.iv_auth);
        remarkLayout = findViewById(R.id.ll_remark);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        phoneLayout = findViewById(R.id.ll_phone);
        orgLayout = findViewById(R.id.ll_user_org);
        labelContainer = findViewById(R.id.ll_label_layout);
        asimIdLayout = findViewById(R.id.layout_asimid);
        emailLayout = findViewById(R.id.ll_email_address);
        mimotalkLayout = findViewById(R.id.ll_mimotalk);
        unstableGrayButton = findViewById(R.id.btn_unstable_gray);
        // Tapping the number opens the call/SMS popup only when the user lets their number be
        // shown. Otherwise the tap does nothing.
        cellphoneText.setOnClickListener(v -> {
            if (user.isShowPhoneNumber()) {
                popupWindow();
            }
        });
        asimIdText = (TextView) findViewById(R.id.tv_asimid);
        friendOperLayout = (LinearLayout) findViewById(R.id.friend_oper_layout);
        addUserButton = (Button) findViewById(R.id.adduser_btn);
        chatButton = (Button) findViewById(R.id.btn_chat);
        infoView = findViewById(R.id.ll_view);
        videoCallButton = findViewById(R.id.btn_video_call);
        unstableButton = findViewById(R.id.btn_unstable);
        voipButton = findViewById(R.id.btn_voip);

        orgText = (TextView) this.findViewById(R.id.user_org_txt);

        emailText = (TextView) findViewById(R.id.user_email_address);
        wechatText = (TextView) findViewById(R.id.user_wechat_txt);
        bdsText = (TextView) findViewById(R.id.user_bds_id);
        thurayaText = (TextView) findViewById(R.id.user_thuraya_id);
        whatsappText = (TextView) findViewById(R.id.user_whatsapp_id);
        orgDepRecycler = findViewById(R.id.rv_user_org_dep);
        // This must come before the assistant/self block below and before updateLabels(), because
        // it assigns labelLayout, labelsRecycler and labelAdapter.
        initLabelRecycler();

        if (user == null) {   //临时处理初始化 user 失败的情况
            switch (mode) {

                case 0:
                    user = ContactManager.getInstance().getUserIncontacters(jid);
                    break;

                case 1:
                    user = ContactManager.getInstance().getOneStrangerByName(jid.split("@")[0], true);
                    boolean isQueryHisInfo = getIntent().getBooleanExtra("query_his_info", true);
                    if (isQueryHisInfo) {
                        EventBus.getDefault().post(new StrangerQueryEvent(jid));
                    }
                    break;

                case 2:
                    user = ContactManager.getInstance().getUserMe();
                    if (user == null) {
                        Logger.d("UserInfoActivity", "me mode, user is null .");
                    }
                    break;

                default:
                    Logger.i("UserInfoActivity", "other situation");
                    user = ContactManager.getInstance().getUserInfoByJid(jid);
                    break;
            }
        }
        //是管理小助手的jid 那么隐藏个人信息中部分选项
        if (ChatUtils.isAKeyAssistant(jid) || ContactManager.getInstance().isUserMebyJID(jid)) {
            Logger.i("UserInfoActivity", "is CustomerService jid!");
            moreOptImage.setVisibility(View.GONE);
            orgLayout.setVisibility(View.GONE);
            labelLayout.setVisibility(View.GONE);
            mimotalkLayout.setVisibility(View.GONE);
        }
        if (user != null) {
            if (ResourceUtils.isEmptyString(user.getAkeyId()))
                asimIdText.setText(R.string.item_info_not_set);
            else
                asimIdText.setText(user.getAkeyId());
        }

        chatButton.setOnClickListener(v -> startChat(jid));

        // With video support, the video button starts an AV call by the user's name. Without it,
        // the video and unstable buttons are hidden and the gray button is shown for anyone except
        // the assistant.
        if (this.isVideoCallSupported()) {
            videoCallButton.setOnClickListener(v -> ChatUtils.prepareAVCall(UserInfoActivity.this, this.user.getName(), true, true));
        } else {
            videoCallButton.setVisibility(View.GONE);
            unstableButton.setVisibility(View.GONE);
            if (!ChatUtils.isAKeyAssistant(this.user.getName()))
                unstableGrayButton.setVisibility(View.VISIBLE);
        }
        if (observer != null) observer.dispose();
        observer = new BaseObserver() {
            @Override
            public void onNext(Object o) {
            }
        };

        // throttleFirst passes the first click in each 500 ms window and drops the rest, so rapid
        // taps reach the observer once.
        RxView.clicks(unstableButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(observer);
        RxView.clicks(unstableGrayButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(observer);

        // Ordinary peers get a voice call through CallHelper, guarded against fast double clicks.
        // The assistant or the user's own profile instead opens WebViewActivity with a fixed
        // "purpose" extra.
        voipButton.setOnClickListener(v -> {
            if (user == null) return;
            if (!ChatUtils.isAKeyAssistant(jid) && !ContactManager.getInstance().isUserMebyJID(jid)) {
                if (!ClickUtils.isFastDoubleClick()) {
                    startCall();
                }
            } else {
                Intent intent = new Intent(context, WebViewActivity.class);

                intent.putExtra("purpose", "0a9605c6e4f5d5b4");
                startActivity(intent);
            }
        });

        View sendWechat = findViewById(R.id.ivSendWechat);
        // Each send shortcut passes this jid and the base activity to MimoTalkSender, with
        // throttled clicks bound through bindAutoDispose(). All six are hidden just below, so
        // these handlers fire only if the views are made visible again.
        RxView.clicks(sendWechat).throttleFirst(500, TimeUnit.MICROSECONDS).as(bindAutoDispose())
                .subscribe(clickEvent -> MimoTalkSender.obtainInstance().prepareSendWeChatMessage(jid, getIBaseActivity()));

        View sendBDs = findViewById(R.id.ivSendBD);
        RxView.clicks(sendBDs).throttleFirst(500, TimeUnit.MICROSECONDS).as(bindAutoDispose())
                .subscribe(clickEvent -> MimoTalkSender.obtainInstance().prepareSendBDMessage(jid, getIBaseActivity(), true));

        View sendThuray = findViewById(R.id.ivSendThuraya);
        RxView.clicks(sendThuray).throttleFirst(500, TimeUnit.MICROSECONDS).as(bindAutoDispose())
                .subscribe(clickEvent -> MimoTalkSender.obtainInstance().prepareSendThurayaMessage(jid, getIBaseActivity()));

        View sendWhatsApp = findViewById(R.id.ivSendWhatsapp);
        RxView.clicks(sendWhatsApp).throttleFirst(500, TimeUnit.MICROSECONDS).as(bindAutoDispose())
                .subscribe(clickEvent -> MimoTalkSender.obtainInstance().prepareSendWhatsAppMessage(jid, getIBaseActivity()));

        View sendPhone = findViewById(R.id.ivSendPhone);
        RxView.clicks(sendPhone).throttleFirst(500, TimeUnit.MICROSECONDS).as(bindAutoDispose())
                .subscribe(clickEvent -> MimoTalkSender.obtainInstance().prepareSendSMSMessage(jid, getIBaseActivity()));

        View sendEmail = findViewById(R.id.ivSendEmail);
        RxView.clicks(sendEmail).throttleFirst(500, TimeUnit.MICROSECONDS).as(bindAutoDispose())
                .subscribe(clickEvent -> MimoTalkSender.obtainInstance().prepareSendEmailMessage(jid, getIBaseActivity()));

        // The direct-send shortcuts are hidden
        sendWechat.setVisibility(View.GONE);
        sendBDs.setVisibility(View.GONE);
        sendThuray.setVisibility(View.GONE);
        sendWhatsApp.setVisibility(View.GONE);
        sendPhone.setVisibility(View.GONE);
        sendEmail.setVisibility(View.GONE);

        // Strangers and the user's own profile get no chat button and no info section; chatting
        // with a stranger goes through addUserButton instead.
        if (mode == 1 || mode == 2) {
            chatButton.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
        }

        // The click uses whatever role is current at the time, so a role that arrives later from
        // the stranger query is picked up.
        addUserButton.setOnClickListener(v -> presenter.chatByRole(role));

        ///////////////////////////
        // Avatar              ///
        ///////////////////////////
        avatarImage.setOnClickListener(v -> {
            Intent intent = new Intent();
            String imgUrl = AvatarManager.getInstance().getRealUrl(user.getHeadImgOrignal());
            if (user != null) {
                intent.putExtra("image_uri", imgUrl);
                String groupName = getIntent().getStringExtra("group_name_key");
                if (groupName != null) {
                    intent.putExtra("group_name_key", groupName);
                }
                if (jid != null && user != null && !TextUtils.isEmpty(imgUrl)) {
                    intent.setClass(context, ImageActivity.class);
                    startActivity(intent);
                } else {
                    getIBaseActivity().showToast(getString(R.string.not_set_avatar));
                }
            }


        });
        // Edits the remark name in UserInfoModActivity with mod_type 8, passing "" when none is
        // set. Request code 8 brings the result back to onActivityResult.
        remarkLayout.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(context, UserInfoModActivity.class);
            intent.putExtra("mod_type", 8);
            intent.putExtra("nicknameremark", user.getRemarkNickName() == null ? "" : user.getRemarkNickName());
            startActivityForResult(intent, 8);
        });


        if (user == null) {
            mHandler.post(() -> {
                if (jid == null || !jid.contains("customerservice")) {
                    user = ContactManager.getInstance().getUserByName(ResourceUtils.getUserNameByJid(jid), true);
                }
                mHandler.sendEmptyMessage(1);
            });
        } else {
            updateUserInfo();
        }


        // setPackage keeps the service intent inside this app. The binding is undone in onDestroy
        // when receiverRegistered is set.
        Intent mIntent = new Intent();
        mIntent.setClass(context, AKCoreService.class);
        mIntent.setPackage(getPackageName());
        bindService(mIntent, serviceConnection, BIND_AUTO_CREATE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.USER_UPDATED);
        registerReceiver(userReceiver, intentFilter);
        receiverRegistered = true;

    }

    /**
     * Builds "phone (contact name)", for example "123 (Bob)". The user's own profile always shows
     * it. For others it appears only when the system allows showing numbers to friends, and then
     * either when the user chose to show it or when the config does not let users choose. Every
     * other case shows the "not set" text.
     */
    final void updatePhone() {
        String cellnumber = "";
        if (user != null) {
            cellnumber = user.getPhone();
            if (user.getContactName() != null) {
                cellnumber += " (" + user.getContactName() + ")";
            }
        }

        if (mode == 2) {
            cellphoneText.setText(cellnumber);
        } else if (user != null && AppConfigManager.getInstance().isShowNumberToFriendBySystem()) {
            if (user.isShowPhoneNumber() || !AppConfigManager.getInstance().isAllowShowNumberToFriendByUser()) {
                cellphoneText.setText(cellnumber);
            } else {
                cellphoneText.setText(getResources().getString(R.string.item_info_not_set));
            }
        } else {
            cellphoneText.setText(getResources().getString(R.string.item_info_not_set));
        }

    }

    /**
     * A non-empty remark is shown in dark text with the edit arrow hidden. Otherwise the "unset"
     * hint is shown in gray with the arrow visible to invite editing.
     */
    private void updateRemarkNickname() {
        if (user != null) {
            ImageView ivRemarkArrow = findViewById(R.id.iv_remark_arrow);
            if (!ResourceUtils.isEmptyString(user.getRemarkNickName())) {

                nicknameRemarkText.setText(user.getRemarkNickName());
                nicknameRemarkText.setTextColor(ContextCompat.getColor(this, R.color.black_33));
                ivRemarkArrow.setVisibility(View.GONE);
            } else {
                nicknameRemarkText.setText(getResources().getText(R.string.unset_nickname_remark));
                nicknameRemarkText.setTextColor(ContextCompat.getColor(this, R.color.gray_99));
                ivRemarkArrow.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Each of the four social ids falls back to the "not set" text when empty. It dereferences
     * user, and its only caller invokes it inside a null check.
     */
    private void updateSocialIds() {
        if (ResourceUtils.isEmptyString(user.getWeChatNick())) {
            wechatText.setText(R.string.item_info_not_set);
        } else {
            wechatText.setText(user.getWeChatNick());
        }

        if (ResourceUtils.isEmptyString(user.getBdsId())) {
            bdsText.setText(R.string.item_info_not_set);
        } else {
            bdsText.setText(user.getBdsId());
        }

        if (ResourceUtils.isEmptyString(user.getThurayaId())) {
            thurayaText.setText(R.string.item_info_not_set);
        } else {
            thurayaText.setText(user.getThurayaId());
        }

        if (ResourceUtils.isEmptyString(user.getWhatsAppId())) {
            whatsappText.setText(R.string.item_info_not_set);
        } else {
            whatsappText.setText(user.getWhatsAppId());
        }
    }


    /**
     * The badge and its text show only for a role that RoleManager reports as open. A null or
     * closed role hides both, and an empty head-shot name is shown as blank text.
     */
    private void updateIdentification() {
        // 显示用户的身份
        if (role == null) {
            identificationImage.setVisibility(View.GONE);
            identificationText.setVisibility(View.GONE);
        } else {
            if (RoleManager.getInstance().isOpenIdentification(role)) {
                identificationText.setVisibility(View.VISIBLE);
                identificationImage.setVisibility(View.VISIBLE);
                AvatarManager.getInstance().displayUserIdentification(role, identificationImage);
                identificationText.setText(TextUtils.isEmpty(role.getHead_shot_name()) ? "" : role.getHead_shot_name());
            } else {
                identificationImage.setVisibility(View.GONE);
                identificationText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens a full-window dialog offering call, SMS or cancel for the user's phone. Each button,
     * and a tap on the background, dismisses the dialog before acting.
     */
    private void popupWindow() {
        View popWindowView = getLayoutInflater().inflate(R.layout.popup_user_info, null);
        Button callButton = (Button) popWindowView.findViewById(R.id.btn_call);
        Button msgButton = (Button) popWindowView.findViewById(R.id.btn_send_sms);
        callButton.setOnClickListener(v -> {
            getIBaseActivity().dismissFullWindowDialog();
            ChatUtils.startCallPhone(getIBaseActivity(), user.getPhone());
        });
        popWindowView.setOnClickListener(v -> getIBaseActivity().dismissFullWindowDialog());
        msgButton.setOnClickListener(v -> {
            getIBaseActivity().dismissFullWindowDialog();
            ChatUtils.startSendSMS(UserInfoActivity.this, user.getPhone(), null);
        });
        Button cancelBtn = (Button) popWindowView.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(v -> getIBaseActivity().dismissFullWindowDialog());
        getIBaseActivity().showFullWindowDialog(popWindowView);
    }

    /**
     * 获取mIBase属性
     *
     * @return mIBase属性
     */
    @Override
    public IBaseActivity getIBase() {
        return getIBaseActivity();
    }

    /**
     * 获取user
     *
     * @return 好友
     */
    @Override
    public User getmUser() {
        return user;
    }

    /**
     * Request codes 50 and 51 both add the user as a friend with the verification tips (an empty
     * value becomes null), post PresenceChangedEvent and close the screen; they differ only in the
     * flag passed. Code 8 saves a changed remark name.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (resultCode == Activity.RESULT_OK) {
                    String tips = data.getStringExtra("ver_tips_key");
                    addFriendWithTips(tips == null || tips.length() == 0 ? null : tips, true);
                    EventBus.getDefault().post(new PresenceChangedEvent());
                    finish();

                }
                break;
            case 51:
                if (resultCode == Activity.RESULT_OK) {
                    String tips = data.getStringExtra("ver_tips_key");
                    Logger.i("UserInfoActivity", "presence tips :" + tips);
                    addFriendWithTips(tips == null || tips.length() == 0 ? null : tips, false);
                    EventBus.getDefault().post(new PresenceChangedEvent());
                    finish();

                }
                break;
            case 8:
                if (resultCode == Activity.RESULT_OK) {
                    String remarkExtra = data.getStringExtra("nicknameremark");
                    // A null or empty extra becomes "", so clearing a remark is compared as an
                    // empty string.
                    String nickName = ResourceUtils.empty(remarkExtra) ? "" : remarkExtra;
                    if (!nickName.equals(user.getRemarkNickName())) {
                        // The remark update runs on a background thread through ContactManager.
                        // The screen is refreshed later by whatever update event that produces,
                        // not here.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                ContactManager.getInstance().doUpdateRemarkNickname(context, user.getJID(), nickName, nickName);
                                return null;
                            }
                        }.execute();
                    }
                }

        }
    }


    /**
     * The window feature must be requested before content is set. A restored instance finishes at
     * once and is marked abnormal, so onDestroy skips unregistering things it never registered. On
     * a normal start the presenter exists before init(), because the stranger query handler uses
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getIBaseActivity().requestFullScreenAndLayoutStable(false);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Logger.d("UserInfoActivity", "savedInstanceState!=null");
            mAbnormalStart = true;
            finish();
        } else {
            presenter = new UserInfoPresenterImpl(this);
            mAbnormalStart = false;
            setContentView(R.layout.activity_user_info);
            EventBusUtils.register(this);
            // Posted after registering: every other UserInfoActivity receives it and finishes,
            // while this one ignores its own event, so at most one profile screen stays open.
            EventBusUtils.sendEvent(new ActivityCloseEvent(this));
            init();
            getIBaseActivity().registerSecurityChangedListener(() -> refreshVisibility());
        }
    }

    /**
     * EventBus is unregistered only after a normal start. The observer, the service and
     * userReceiver are released only when init() reached its end.
     */
    @Override
    public void onDestroy() {
        if (!mAbnormalStart) EventBus.getDefault().unregister(this);
        if (!mAbnormalStart && receiverRegistered) {
            observer.dispose();
            unbindService(serviceConnection);
            unregisterReceiver(userReceiver);

        }

        super.onDestroy();
    }

    /**
     * Runs on a background thread by the EventBus onEventAsync convention, so the presenter query
     * stays off the main thread. The badge update is posted back with runOnUiThread because it
     * touches views.
     */
    public void onEventAsync(StrangerQueryEvent event) {
        role = presenter.getStrangerResult(event.jid, user, groupName);
        runOnUiThread(this::updateIdentification);
    }

    /**
     * Only refreshes when the event's user has the same name as the one shown.
     */
    public void onEventMainThread(RefreshUiEvent event) {
        if (user != null && event.user.getName().equals(user.getName())) {
            updateUserInfo();
        }
    }

    /**
     * setIntent must come before init(), because init() reads the "aim_user" and other extras from
     * getIntent().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume; see presenceReceiver.
        unregisterReceiver(presenceReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter presenceFilter = new IntentFilter();
        presenceFilter.addAction(BroadcastActions.PRESENCE_UPDATED);
        presenceFilter.addAction(BroadcastActions.CONTACT_STATUS_CHANGED);
        presenceFilter.addAction(BroadcastActions.ROSTER_UPDATED);
        registerReceiver(presenceReceiver, presenceFilter);

        // Re-checking on every resume applies any security-state or contact change made while
        // another screen was in front.
        refreshVisibility();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Video needs both an MCU-capable VoIP setup and the specific video server type; either one
     * missing disables it.
     */
    private boolean isVideoCallSupported() {
        return VoIpManager.getInstance().isSupportVideoMcu() && VoIpManager.getInstance().isThreeTeeVideoServer();
    }

    /**
     * A null label list and an empty one both show the "unset" text. Only a non-empty list is
     * handed to the adapter and its recycler shown.
     */
    private void updateLabels() {
        if (user == null) {
            Logger.e("UserInfoActivity", "user label is not set mUser == null");
            return;
        }
        TextView unsetLabelTv = findViewById(R.id.tv_labels_unset);
        if (user.getLabelArray() == null) {
            labelsRecycler.setVisibility(View.GONE);
            unsetLabelTv.setVisibility(View.VISIBLE);
            Logger.w("UserInfoActivity", "mUser.getLabelArray() == null ");
        } else if (!user.getLabelArray().isEmpty()) {
            labelsRecycler.setVisibility(View.VISIBLE);
            unsetLabelTv.setVisibility(View.GONE);
            labelAdapter.addData(user.getLabelArray());
        } else {
            labelsRecycler.setVisibility(View.GONE);
            unsetLabelTv.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(PhoneUpdateEvent event) {
        updatePhone();
    }

    /**
     * Redraws every field from user. Gender picks the icon and header background: only the
     * Sex.Female string gives the female look, and any other non-null value gives the male look.
     * The bounds are set so the drawables have a size when assigned. The final block then sets the
     * buttons and rows for the current mode.
     */
    protected void updateUserInfo() {
        Drawable maledrawable = getResources().getDrawable(R.drawable.ic_male_white);
        maledrawable.setBounds(0, 0, maledrawable.getMinimumWidth(), maledrawable.getMinimumHeight());
        Drawable femaleDrawable = getResources().getDrawable(R.drawable.ic_female_white);
        femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());

        //设置userInfo
        if (user.getGender() == null) {
            sexIcon.setVisibility(View.INVISIBLE);
        } else {
            Logger.i("UserInfoActivity", "user gender is :" + this.user.getGender());
            // A non-zero resource from getUserAKeyImage replaces the mod icon's image; its
            // visibility is left to refreshVisibility.
            int resource = getIBaseActivity().getUserAKeyImage(user);
            if (resource != 0) {
                Drawable drawable = context.getResources().getDrawable(resource);
                modIcon.setImageDrawable(drawable);
            }
            if (user.getGender().equals(Akeychat.Sex.Female.toString())) {
                sexIcon.setImageDrawable(femaleDrawable);
                headView.setBackgroundResource(R.drawable.bg_menu_female);
            } else {
                sexIcon.setImageDrawable(maledrawable);
                headView.setBackgroundResource(R.drawable.bg_menu_male);
            }
        }
        if (user != null) {
            if (!ResourceUtils.isEmptyString(user.getNickName())) {
                nicknameText.setText(user.getNickName());
                nicknameText.setSelected(true);

            } else {
                nicknameText.setText("");
            }

            if (ResourceUtils.isEmptyString(user.getRemark())) {
                signatureText.setText(getResources().getText(R.string.remark_not_set));
            } else {
                signatureText.setText(user.getRemark());
            }
            if (ResourceUtils.isEmptyString(user.getRegion())) {
                locationText.setText(getResources().getText(R.string.item_info_not_set));
            } else {
                locationText.setText(user.getRegion());
            }

            // The organisation text combines departments with group duty; an empty result shows
            // "not set".
            if (ResourceUtils.isEmptyString(OrgDepartmentManger.getDetailOrgNameWithGroupDuty(user))) {
                orgText.setText(getResources().getText(R.string.item_info_not_set));
            } else {
                orgText.setText(OrgDepartmentManger.getDetailOrgNameWithGroupDuty(user));
                orgText.setSelected(true);
            }

            if (ResourceUtils.isEmptyString(user.getEmailAddress())) {
                emailText.setText(R.string.item_info_not_set);
            } else {
                emailText.setText(user.getEmailAddress());
            }

            if (ResourceUtils.isEmptyString(user.getAkeyId())) {
                asimIdText.setText(R.string.item_info_not_set);
            } else {
                asimIdText.setText(user.getAkeyId());
            }
            // Each refresh creates a new department adapter and fills it from getNewGroup(), so
            // repeated refreshes start from a fresh list.
            orgDepAdapter = new OrgDepartmentAdapter(this, false);
            orgDepRecycler.setAdapter(orgDepAdapter);
            orgDepAdapter.addData(user.getNewGroup());

            updateSocialIds();

        }
        updatePhone();

        updateRemarkNickname();

        loadAvatar(user);
        updateLabels();
        // Contact mode shows the friend actions, remark and phone rows. The assistant or self
        // profile inside it hides phone, id, remark and the top info, relabels the voip button and
        // shows the auth image.
        if (mode == 0) {
            voipButton.setText(getString(R.string.voice_call));
            friendOperLayout.setVisibility(View.VISIBLE);
            unstableButton.setVisibility(View.VISIBLE);
            addUserButton.setVisibility(View.GONE);
            remarkLayout.setVisibility(View.VISIBLE);
            moreOptImage.setVisibility(View.VISIBLE);
            asimIdText.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            if (ChatUtils.isAKeyAssistant(jid) || ContactManager.getInstance().isUserMebyJID(jid)) {
                phoneLayout.setVisibility(View.GONE);
                unstableButton.setVisibility(View.GONE);
                voipButton.setText(getString(R.string.wheel_im));
                asimIdLayout.setVisibility(View.GONE);
                remarkLayout.setVisibility(View.GONE);
                moreOptImage.setVisibility(View.GONE);
                LinearLayout infoTop = findViewById(R.id.ll_info_top);
                infoTop.setVisibility(View.GONE);
                authImage.setVisibility(View.VISIBLE);
                TextView hintAddress = findViewById(R.id.tv_hint_address);
                hintAddress.setText(getString(R.string.address));

            } else {
                remarkLayout.setVisibility(View.VISIBLE);
                View rlBottom = findViewById(R.id.rl_bottom);
                rlBottom.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            }
        } else {
            // Stranger and self modes hide the friend actions, remark and more-options. Only
            // strangers lose the label row here.
            if (mode == 1) {
                labelLayout.setVisibility(View.GONE);
            }
            friendOperLayout.setVisibility(View.GONE);
            unstableButton.setVisibility(View.GONE);
            // The signed-in user sees no add button. A stranger loses the phone row, loses the id
            // row when no id is set, and gets the add button relabelled as chat.
            if (user != null && AppConfigManager.getInstance().getUsername().equals(user.getName()))
                addUserButton.setVisibility(View.GONE);
            else {
                if (user.getAkeyId() == null) asimIdLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.GONE);
                if (user != null && user.getGender() != null) {
                    if (user.getGender().equals(Akeychat.Sex.Female.toString()))
                        sexIcon.setImageDrawable(femaleDrawable);
                    else
                        sexIcon.setImageDrawable(maledrawable);
                } else sexIcon.setVisibility(View.INVISIBLE);
                addUserButton.setVisibility(View.VISIBLE);
                addUserButton.setText(getString(R.string.chat_btn));
            }
            moreOptImage.setVisibility(View.GONE);
            remarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Group changes can change the user's role, so the role is looked up again from its id and the
     * badge redrawn.
     */
    public void onEventMainThread(GroupListChangedEvent event) {
        role = RoleManager.getInstance().getRoleByIdFromDam(user.getUser_role_id());
        updateIdentification();
    }

    /**
     * Sets up the translucent title bar. The back icon and the title both close the screen, and
     * more-options opens MoreUserInfoActivity for this jid. It must run before the mode switch
     * because that writes titleText.
     */
    private void initTitleBar() {
        super.doNotRefreshTitle = true;

        ImageView backImage = findViewById(R.id.iv_back_translucent);
        backImage.setOnClickListener(v -> finish());

        titleText = findViewById(R.id.tv_title_main_translucent);
        titleText.setOnClickListener(v -> finish());

        moreOptImage = findViewById(R.id.iv_other_opt_translucent);
        moreOptImage.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("aim_user", jid);
            intent.setClass(this, MoreUserInfoActivity.class);
            startActivity(intent);
        });

    }

    /**
     * Closes this screen when another instance announces itself, which keeps a single profile
     * screen on the stack.
     */
    public void onEventMainThread(ActivityCloseEvent event) {
        if (event.getActivity() != this) finish();
    }

    /**
     * Starts a call to the shown user through CallHelper, using the base activity as host.
     */
    private void startCall() {
        new CallHelper(getIBaseActivity(), user, 1).makeCall();
    }

    /**
     * Closes the profile when the user shown is deleted, matched by name.
     */
    public void onEventMainThread(UserDeletedEvent event) {
        User contacter = event.user;
        if (contacter != null && user != null && contacter.getName().equals(user.getName())) {
            finish();
        }
    }

    private ImageView moreOptImage;

    private LinearLayout labelLayout;

    private TextView titleText;

    /**
     * Sends a subscription request with the display name and optional tips, then shows a success
     * toast. Any exception is logged and shown as a failure toast instead of propagating.
     */
    private void addFriendWithTips(String tips, boolean group) {
        try {
            Logger.i("UserInfoActivity", "adduser tips:" + tips);
            ContactManager.getInstance().createSubscriber(jid, user.getDisplayName(), tips);
            getIBaseActivity().showToast(getResources().getString(R.string.add_new_user));
        } catch (Exception e) {
            e.printStackTrace();
            getIBaseActivity().showToast(getResources().getString(R.string.add_new_user_failure));
        }
    }


    /**
     * The flexbox layout with WRAP lets labels flow onto extra lines instead of scrolling
     * sideways. The adapter created here is the one updateLabels() fills.
     */
    private void initLabelRecycler() {
        labelLayout = findViewById(R.id.ll_label_layout);
        labelsRecycler = findViewById(R.id.rv_labels);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        labelsRecycler.setLayoutManager(flexboxLayoutManager);
        labelAdapter = new LabelAdapter(this, false);
        labelsRecycler.setAdapter(labelAdapter);
    }

    @Override
    public UserInfoActivity getActivity() {
        return this;
    }


    /**
     * Opens a single chat only when the name is a contacts key; any other name is only logged. The
     * chat button passes the full jid here.
     */
    protected void startChat(String username) {
        if (ContactManager.getInstance().contactersContainsKey(username)) {
            ChatUtils.startChatActivity(this, username, null, "single", null);
        } else {
            Logger.w("UserInfoActivity", "create chat with unknow name " + username);
        }
    }

    /**
     * Takes the user as a parameter, so callers decide which User is drawn into the avatar view.
     */
    private void loadAvatar(User user) {
        AvatarManager.getInstance().displayUserAvatar(user, avatarImage);
    }
}
