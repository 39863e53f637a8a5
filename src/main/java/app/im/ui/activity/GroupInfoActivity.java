/*
 * Shows one group chat's settings and lets the user edit them. init resolves the Group from the
 * "aim_group" intent extra and binds every view; it finishes at once if no group is found. Each
 * toggle's listener sends one field to the server, while refreshGroupInfo pushes the model back
 * into the toggles with setCheckedImmediatelyNoEvent so that no listener fires. EventBus is
 * registered from init to onDestroy and the broadcast receiver from onResume to onPause, and both
 * paths lead back to refreshGroupInfo or refreshMembers. memberList is shared with memberAdapter
 * and is rebuilt in place by buildMemberList: a capped preview of members, plus a String entry for
 * managers.
 */
package app.im.ui.activity;

import ak.application.AKApplication;
import ak.event.AddMemberResultEvent;
import ak.event.AkeyIdChangedEvent;
import ak.event.AllowVoteEvent;
import ak.event.BurnChangedEvent;
import ak.event.CapacityEvent;
import ak.event.CopyGroupEvent;
import ak.event.DismissDialogEvent;
import ak.event.FeatureSupportEvent;
import ak.event.GroupAliasEvent;
import ak.event.GroupAvatarChangedEvent;
import ak.event.GroupAvatarComposeCompleteEvent;
import ak.event.GroupChangedEvent;
import ak.event.GroupExitEvent;
import ak.event.GroupInfoChangedEvent;
import ak.event.GroupInfoProhibitedEvent;
import ak.event.GroupListChangedEvent;
import ak.event.GroupMaxCountEvent;
import ak.event.GroupNicknameProhibitedEvent;
import ak.event.GroupsSyncedEvent;
import ak.event.GroupSimpleNameEvent;
import ak.event.GroupUpdatedEvent;
import ak.event.MemberChangedEvent;
import ak.event.MemberNickChangedEvent;
import ak.event.ResultEvent;
import ak.im.BroadcastActions;
import ak.im.R;
import ak.im.listener.GroupChangeListener;
import ak.im.module.AKSession;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.modules.display_name.DisplayNameHelper;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.AvatarManager;
import ak.im.sdk.manager.ConnectionManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.SyncManager;
import app.im.task.RunOperationTask;
import app.smack.GroupAliasIq;
import app.smack.GroupPushStanza;
import app.ui.view.CapacityFormatter;
import app.ui.view.GroupMemberAdapter;
import ak.im.utils.AvatarPathUtils;
import ak.im.utils.ChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtils;
import ak.im.utils.Logger;
import ak.im.utils.MemberComparator;
import ak.im.utils.ResourceUtils;
import ak.rx.BaseObserver;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;
import ak.view.CircleImageView;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.filter.StanzaIdFilter;

public class GroupInfoActivity extends SwipeBackActivity {
    /**
     * Marker that buildMemberList appends as the last memberList entry for owners and managers;
     * refreshGroupInfo recognises it with an instanceof String check, so no other String may be
     * placed in memberList.
     */
    private static final String ELEMENT_FOR_DISPLAY_INVITATION = "invite_member";

    private static final String tag = "GroupInfoActivity";
    /**
     * Computed once in init and not recomputed afterwards. Only the init-time wiring (copy,
     * destroy-all and sign entries) and the screenshot toggle's guard read it; refreshGroupInfo
     * calls group.isOwner directly instead.
     */
    boolean owner;
	TextView nickText;
	TextView descriptionText;
	private CircleImageView avatarImage;
	private GridView attentionGrid;
	private GridView memberGrid;
	/**
	 * Resolved in init; almost every handler dereferences it, so nothing here may run after init
	 * has found no group.
	 */
	Group group;
	private TextView memberCountText;
	private View memberDividerView;
	GroupMemberAdapter memberAdapter;
	/**
	 * Read when request code 4 returns, where it is turned into a FileProvider Uri and passed to
	 * cropAvatar.
	 */
	File photoFile;


	/**
	 * Typed Object because it mixes GroupUser entries with the ELEMENT_FOR_DISPLAY_INVITATION
	 * String. The same instance is handed to memberAdapter, so it is cleared and refilled in place
	 * and never reassigned.
	 */
	private ArrayList<Object> memberList = new ArrayList<>();
	/**
	 * Backs attentionAdapter; refreshAttentionList rebuilds it from the group's attention name
	 * array.
	 */
	private ArrayList<Object> attentionList = new ArrayList<>();

	private View transferOwnerLayout;
	TextView ownerText;

	private View forbiddenBurnLayout;

	private TextView myGroupNickText;
	private View setNicknameLayout;
	private TextView exitGroupBtn;
	private TextView copyGroupBtn;
	private TextView destroyAllMessagesBtn;
	private TextView groupChatBtn;
    private TextView akeyIdText;
    private TextView capacityText;

	private AKSwitchBtn pushToggle;
	AKSwitchBtn screenshotPunishToggle;
	AKSwitchBtn msgBannedToggle;
	AKSwitchBtn blackBoardToggle;
	AKSwitchBtn audioToggle;
	AKSwitchBtn allowSearchToggle;
	AKSwitchBtn publicGroupToggle;
	AKSwitchBtn joinDirectToggle;
    AKSwitchBtn forbiddenCheckMemToggle;
	private View forbiddenCheckLayout;
	AKSwitchBtn memberHideToggle;
	AKSwitchBtn remoteDestroyToggle;
	AKSwitchBtn burnToggle;
	AKSwitchBtn infoProhibitedToggle;
	AKSwitchBtn nicknameProhibitedToggle;
	AKSwitchBtn allowMembersVoteToggle;

	/**
	 * Replaced by a new CapacityObserver on each queryMiyunCapacity call, so only the latest
	 * subscription is held here.
	 */
	private BaseObserver<Map.Entry<Long,Long>> capacityObserver;
	private GroupMemberAdapter attentionAdapter;

	/**
	 * Recomputed in init, refreshMembers and refreshGroupInfo. Every settings toggle listener
	 * except push and screenshot uses it as its permission guard, and the prohibited-event
	 * handlers use it to keep sections visible.
	 */
	boolean ownerOrManager;


	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts reach this screen only
	 * while it is in the foreground.
	 */
	private BroadcastReceiver groupReceiver = new GroupInfoReceiver(this);
	/**
	 * Every toggle listener returns at once while this is true, so nothing is sent to the server.
	 */
	boolean ignoreChanges = false;
	/**
	 * Comes from the existing session when there is one, otherwise it is derived from the group's
	 * simple name and the local username; queryMiyunCapacity passes it to the cloud capacity
	 * query.
	 */
	private String sessionId;
	private TextView titleBackText;
	private View signLayout;
	private TextView signStatusText;

	/**
	 * Resolves the group, works out the user's role, finds every view and attaches all listeners.
	 * It must run after setContentView, because every findViewById here depends on the inflated
	 * layout.
	 */
	private void init() {
		// Registration comes before the group check, so onDestroy's unregister still matches it
		// when the activity finishes early.
		EventBus.getDefault().register(this);
		// The extra holds a full group name; it is mapped to a simple name first because groups
		// are looked up by simple name.
		String gName = getIntent().getStringExtra("aim_group");
		String simpleName = GroupManager.getInstance().getSimpleNameByGroupname(gName);
		group = GroupManager.getInstance().getGroupBySimpleName(simpleName);
		// Returning here leaves every view field null, which is why onResume checks group again
		// before touching the UI.
		if (group == null) {
			Logger.w(tag, "group is null");
			finish();
			return;
		}
		ownerOrManager = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
		owner = group.isOwner(AppConfigManager.getInstance().getUsername());

		// Without a live session the id is rebuilt from the group's simple name and our own
		// username, so the capacity query still has an id to use.
		AKSession session = SessionManager.getInstance().getAKSession(gName);
		if (session != null) {
			sessionId = session.getSessionId();
		}else{
			String remote = AppConfigManager.getInstance().getUsername();
			sessionId = ResourceUtils.getSessionIdByName(group.getSimpleName(), remote);
		}
		titleBackText = findViewById(R.id.tv_title_back);
		titleBackText.setOnClickListener(v -> finish());

		avatarImage = findViewById(R.id.group_avatar_img);
		nickText = findViewById(R.id.group_nick_text);
		// A TextView must be selected for a marquee ellipsize to scroll; the same applies to
		// ownerText and capacityText below.
		nickText.setSelected(true);
		memberCountText = findViewById(R.id.group_member_count);
		memberDividerView = findViewById(R.id.v_member_divider);
		// Opens the full member list, because the grid here shows at most eight entries.
		memberCountText.setOnClickListener(v -> {
			if (group != null){
				Intent intent = new Intent();
				intent.setClass(context,UserListActivity.class);
				intent.putExtra("purpose","display_whole_group_member");
				intent.putExtra("aim_group",group.getSimpleName());
				startActivity(intent);
			}
		});

		ownerText = (TextView) findViewById(R.id.group_owner_text);
		ownerText.setSelected(true);
		descriptionText = (TextView) findViewById(R.id.group_description_text);
		akeyIdText = (TextView) findViewById(R.id.group_akey_id);
		attentionGrid = (GridView) findViewById(R.id.special_attn_list_g_view);
		pushToggle = (AKSwitchBtn) findViewById(R.id.groupchat_msg_push_toggle_btn);
		screenshotPunishToggle = (AKSwitchBtn) findViewById(R.id.groupchat_screenshotpunish_toggle_btn);
		msgBannedToggle = findViewById(R.id.groupchat_msg_banned_toggle_btn);
		blackBoardToggle = (AKSwitchBtn) findViewById(R.id.groupchat_msg_black_board_toggle_btn);
		audioToggle = findViewById(R.id.groupchat_msg_audio_toggle_btn);
		allowSearchToggle = findViewById(R.id.allow_search_by_akey_id);
		publicGroupToggle = findViewById(R.id.groupchat_public_group_toggle_btn);
		joinDirectToggle = findViewById(R.id.tb_join_direct);
		infoProhibitedToggle = findViewById(R.id.groupchat_info_prohibited);
		nicknameProhibitedToggle = findViewById(R.id.groupchat_nickname_prohibited);
		allowMembersVoteToggle = findViewById(R.id.tb_allow_members_vote);
		forbiddenCheckMemToggle = findViewById(R.id.tbForbiddenCheckMemInfo);
		forbiddenCheckLayout = findViewById(R.id.llForbiddenCheckGroupMemInfo);
		// Made visible unconditionally here; GroupInfoProhibitedEvent may hide it again for
		// ordinary members.
		forbiddenCheckLayout.setVisibility(View.VISIBLE);
		memberHideToggle = findViewById(R.id.switch_btn_mem_hide);
		remoteDestroyToggle = findViewById(R.id.tb_allow_remote_destroy);
		burnToggle = findViewById(R.id.tbBurn);
		forbiddenBurnLayout = findViewById(R.id.llForbiddenBurn);

		TextView specialAttnMsgText =  findViewById(R.id.tv_special_att);
		// With a null or empty attention array only a toast is shown; otherwise the attention
		// message view opens for this group.
		specialAttnMsgText.setOnClickListener(v -> {
			JSONArray attentionNames = group.getmAttentionList();
			if(attentionNames == null || attentionNames.size() == 0){
				getIBaseActivity().showToast(getString(R.string.no_special_atten_mem));
			}else{
				ChatUtils.watchSpecialAttentionMsg(GroupInfoActivity.this,group.getName());
			}
		});

		View qrCodeTxt = findViewById(R.id.qr_code);
		QrCodeClickListener qrCodeClickListener = new QrCodeClickListener(this);
		qrCodeTxt.setOnClickListener(qrCodeClickListener);
		View shareGroupCardBtn = findViewById(R.id.share_group_card);
		ShareCardClickListener shareCardClickListener = new ShareCardClickListener(this);
		shareGroupCardBtn.setOnClickListener(shareCardClickListener);
		transferOwnerLayout = findViewById(R.id.transfer_group_owner_layout);
		TransferOwnerClickListener transferOwnerClickListener = new TransferOwnerClickListener(this);
		transferOwnerLayout.setOnClickListener(transferOwnerClickListener);

		setNicknameLayout = findViewById(R.id.set_group_nickname_layout);
		myGroupNickText = (TextView) findViewById(R.id.my_group_nick_txt);
		if(group != null){
			// Ordinary members cannot set a group nickname while nicknames are prohibited; owners
			// and managers keep the entry. GroupNicknameProhibitedEvent updates this later.
			if(group.isProhibitedNickname() && !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())){
				setNicknameLayout.setVisibility(View.GONE);
			}
		}
		showMyNickname();
		View.OnClickListener editAliasListener = v -> {editGroupAlias();};
		setNicknameLayout.setOnClickListener(editAliasListener);
		exitGroupBtn = (TextView) findViewById(R.id.exit_group_btn);
		ExitGroupClickListener exitGroupClickListener = new ExitGroupClickListener(this);
		exitGroupBtn.setOnClickListener(exitGroupClickListener);

		copyGroupBtn = (TextView) findViewById(R.id.copy_group);
		// The copy button is wired only if the user owns the group when init runs. The dialog
		// checks the connection only after the user confirms, and shows a toast instead of sending
		// anything while offline.
		if (owner) {
			copyGroupBtn.setVisibility(View.VISIBLE);
			copyGroupBtn.setOnClickListener(v -> {
				final AKeyDialog dialog = new AKeyDialog(getIBaseActivity().getContext());
				dialog.setTitle(getIBaseActivity().getContext().getString(R.string.copy_group));
				dialog.setMessage(getIBaseActivity().getContext().getString(R.string.copy_group_dialog_messag));
				dialog.setCanceledOnTouchOutside(false)
						.setPositiveButton(getIBaseActivity().getContext().getString(R.string.ok), v1 -> {
							dialog.dismiss();
							if (!ChatUtils.checkIsConnected()) {
								ChatUtils.showToast(R.string.message_server_unavailable);
								Logger.w(tag, "The client is disconnected, can not send packet");
							} else {
								IBaseActivity iBaseActivity = getIBaseActivity();
								ChatUtils.handleCopyGroupClick(group, iBaseActivity);
							}
						})
						.setNegativeButton(getIBaseActivity().getContext().getString(R.string.cancel), v1 -> {
							dialog.dismiss();
						});
				dialog.show();
			});
		}else{
			copyGroupBtn.setVisibility(View.GONE);
		}

		destroyAllMessagesBtn = (TextView) findViewById(R.id.destroy_group_all_messages);
		// Destroying all messages is offered only to the owner and, like copy, refuses with a
		// toast while disconnected.
		if (owner) {
			destroyAllMessagesBtn.setVisibility(View.VISIBLE);
			destroyAllMessagesBtn.setOnClickListener(v -> {
					if (!ChatUtils.checkIsConnected()) {
						ChatUtils.showToast(R.string.message_server_unavailable);
						Logger.w(tag, "The client is disconnected, can not send packet");
					} else {
						ChatUtils.destroyGroupAllMsgs(getIBaseActivity(),group);
					}
			});
		}else{
			destroyAllMessagesBtn.setVisibility(View.GONE);
		}
		groupChatBtn = (TextView) findViewById(R.id.group_chat_btn);
		GroupChatClickListener groupChatClickListener = new GroupChatClickListener(this);
		groupChatBtn.setOnClickListener(groupChatClickListener);

		if (group != null) {
			// Push status is the only toggle not sent through updateGroupField and not checked
			// against a role; PushStatusTask sends its own stanza and restores the toggle when
			// that fails.
			pushToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (ignoreChanges) return;
				new PushStatusTask().execute(new Void[0]);
			});
			// The initial state is set without an event so that attaching the listener next does
			// not send an update.
			screenshotPunishToggle.setCheckedImmediatelyNoEvent(group.isScreenShotPunish());
			screenshotPunishToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (ignoreChanges)
					return;
				// Only the owner may change screenshot punishment; managers pass the
				// ownerOrManager check used by the other toggles but are stopped here.
				if (!owner)
					return;
				// Each settings listener sends the new checked state as the string "true" or
				// "false" under one server field key, through updateGroupField.
				updateGroupField("screenshot_punish", screenshotPunishToggle.isChecked()+"");
			});

			msgBannedToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (ignoreChanges)
					return;
				if (!ownerOrManager)
					return;
				updateGroupField("only_owner_voice", "" + msgBannedToggle.isChecked());
			});
			// This toggle is inverted: checked means the black board is not forbidden. Its
			// listener therefore sends true under "black_board" when the board is allowed.
			blackBoardToggle.setCheckedImmediatelyNoEvent(!group.isForbiddenBlackBoard());
			blackBoardToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (ignoreChanges)
					return;
				if (!ownerOrManager)
					return;
				updateGroupField("black_board", "" + blackBoardToggle.isChecked());
			});
			audioToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (ignoreChanges)
					return;
				if (!ownerOrManager)
					return;
				updateGroupField("only_audio", "" + audioToggle.isChecked());
			});
			allowSearchToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (ignoreChanges)
					return;
				if (!ownerOrManager)
					return;
				updateGroupField("akeyidsearchswitch", "" + allowSearchToggle.isChecked());
			});
			publicGroupToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (ignoreChanges)
					return;
				if (!ownerOrManager)
					return;
				updateGroupField("public_group", "" + publicGroupToggle.isChecked());
			});
			joinDirectToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (ignoreChanges)
					return;
				if (!ownerOrManager)
					return;
				updateGroupField("join_direct", "" + joinDirectToggle.isChecked());
			});
			forbiddenCheckMemToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (ignoreChanges)
					return;
				if (!ownerOrManager)
					return;
				updateGroupField("forbidden_check_mem_info", "" + forbiddenCheckMemToggle.isChecked());
			});
			infoProhibitedToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (ignoreChanges)
					return;
				if (!ownerOrManager)
					return;
				updateGroupField("group_info_prohibited", "" + infoProhibitedToggle.isChecked());
			});
			nicknameProhibitedToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (ignoreChanges)
					return;
				if (!ownerOrManager)
					return;
				updateGroupField("group_nickname_prohibited", "" + nicknameProhibitedToggle.isChecked());
			});
			allowMembersVoteToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (ignoreChanges)
					return;
				if (!ownerOrManager)
					return;
				updateGroupField("group_info_allow_members_vote", "" + allowMembersVoteToggle.isChecked());
			});
			memberHideToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (ignoreChanges)
					return;
				if (!ownerOrManager)
					return;
				updateGroupField("memberHide", "" + memberHideToggle.isChecked());
			});
			remoteDestroyToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (ignoreChanges)
					return;
				if (!ownerOrManager)
					return;
				updateGroupField("remoteDestroyAllowed", "" + remoteDestroyToggle.isChecked());
			});
			burnToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (ignoreChanges)
					return;
				if (!ownerOrManager)
					return;
				updateGroupField("forbidden_burn", "" + burnToggle.isChecked());
			});
			// The AKey id is shown only if one was set; for non-managers refreshGroupInfo later
			// writes getAkeyId unconditionally.
			if(group.hadSetAkeyId())
			    akeyIdText.setText(group.getAkeyId());
		}
		memberGrid = (GridView) findViewById(R.id.group_element_grid);
		// The adapter receives the shared memberList, which buildMemberList fills before the
		// adapter is refreshed.
		memberAdapter = new GroupMemberAdapter(memberList, group);
		memberGrid.setAdapter(memberAdapter);
		memberGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The long-click result is whatever ChatUtils.handleGroupMemberLongClick returns, which
		// decides whether the click is consumed.
		memberGrid.setOnItemLongClickListener((parent, view, position, id) -> ChatUtils.handleGroupMemberLongClick(view, group, getIBaseActivity()));

		attentionAdapter = new GroupMemberAdapter(attentionList, group);
		attentionGrid.setAdapter(attentionAdapter);
		attentionGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		attentionGrid.setOnItemLongClickListener(new MemberLongClickListener(this));


		// Hooks on the member adapter: changeListener is bound to this group, and dataListener
		// hands adapter data events back to this activity.
		memberAdapter.changeListener = new GroupChangeListener(getIBaseActivity(), group);
		memberAdapter.dataListener = new AdapterDataListener(this);



		avatarImage.setOnClickListener(new AvatarClickListener(this));
		nickText.setOnClickListener(new NickClickListener(this));
		descriptionText.setOnClickListener(new DescriptionClickListener(this));
		akeyIdText.setOnClickListener(new AkeyIdClickListener(this));

		capacityText = (TextView) findViewById(R.id.group_cap_tv);
        capacityText.setSelected(true);
        // Only owners and managers may open the group's cloud storage manager; others get a log
        // line and nothing else.
        View.OnClickListener capClickListener = v -> {
			if(!ownerOrManager)
			{
				Logger.w(tag,"you are not mgr");
				return;
			}
			IBaseActivity activity = getIBaseActivity();
			String remote = group.getName();
			String type = "group_ak_cloud_manage";
			ChatUtils.startCloudDriverActivity(activity, type, remote, 0L, false);
		};
		findViewById(R.id.group_cap_layout).setOnClickListener(capClickListener);

		// The burn setting row starts hidden when the feature is unsupported; FeatureSupportEvent
		// can show it again.
		if(!AppConfigManager.getInstance().isSupportBurnFeature()) {
		    forbiddenBurnLayout.setVisibility(View.GONE);
		}
	 	if(!ownerOrManager)
			EventBusUtils.sendEvent(new GroupInfoProhibitedEvent(group.isProhibitedGroupInfo()));

		signLayout = findViewById(R.id.sign_group_layout);
		signStatusText = (TextView) findViewById(R.id.group_sign_status);
		updateSignStatus(group.isOpenOfSign());
		// Only the owner gets the sign-in rank entry, which opens with the same "aim_group" extra
		// this activity was started with.
		if(owner) {
			signLayout.setVisibility(View.VISIBLE);
			signLayout.setOnClickListener(v -> {
				Intent intent = new Intent(this, SignRankListActivity.class);
				intent.putExtra("aim_group",getIntent().getStringExtra("aim_group"));
				startActivity(intent);
			});
		}else{
			signLayout.setVisibility(View.GONE);
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // A cancelled pick, capture or crop (codes 3, 4 and 5) clears the global picking flag.
            // Every non-OK result returns here, whatever its code.
            if ((requestCode == 5 || requestCode == 4) ||(requestCode == 3)) {
                AKApplication.isPickingImage = false;
            }
            return;
        }
        if (requestCode == 6) {
            // The subject is sent only when it differs from the current nickname, so confirming an
            // unchanged name costs no round trip.
            String name = data.getStringExtra("group_name");
            if (!group.getNickName().equals(name))
                updateGroupField("subject", name);
        } else if (requestCode == 7) {
            String descriptionText = data.getStringExtra("group_description");
            // News may be null, so null is checked first; any text then differs from it and is
            // sent.
            if (null == group.getNews() || !group.getNews().equals(descriptionText))
                updateGroupField("news", descriptionText);
        } else if (requestCode == 3) {
			// Gallery pick: a Uri with a resolvable file path is rewritten as a FileProvider Uri
			// before cropping. Without a path the original Uri is cropped as is, and a null Uri
			// stops the flow with an error log.
			if (data != null) {
				Uri uri = data.getData();
				if(uri == null) {
					Logger.e(tag, "uri is null");
					return;
				}
				String path = FileUtils.getPath(this, uri);
				if (!TextUtils.isEmpty(path)) {
					File f = new File(path);
					uri = ChatUtils.getUriByFileProvider(this, f);
				}
				cropAvatar(uri);
			}
        } else if (requestCode == 4) {
            // Camera capture: photoFile is wrapped as a FileProvider Uri and sent on to the same
            // crop step.
            Uri uri = ChatUtils.getUriByFileProvider(this, photoFile);
            cropAvatar(uri);
        } else if (requestCode == 5) {
            // Crop finished. The flag is cleared before the connection check, so a failed upload
            // still ends the picking state.
            AKApplication.isPickingImage = false;
            if(!ConnectionManager.Companion.getInstance().isEffective()) {
                Toast.makeText(context, context.getString(R.string.update_avatar_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            if (data != null) {
            	// With FLAG set the bitmap path comes from the "data" extra; without it the path
            	// is the crop destination that cropAvatar chose, so the freshly cropped file is
            	// read back.
            	boolean isFromLib = data.getBooleanExtra("FLAG", false);
                String path = null;
                if(isFromLib) {
                    path = data.getStringExtra("data");
					Logger.i(tag, "avatarUrl path:" + path);
                }else{
                    path = AvatarPathUtils.generateGroupAvatarAbsolutePath(group.getSimpleName());
                }
				Bitmap headImgBitmap = FileUtils.readBitmapFromLocalFile(path);
                Logger.w(tag, "group avatarUrl path is :" + path + ",flag:" + isFromLib);
                // An unreadable file stops the flow before anything is saved or broadcast.
                if (headImgBitmap == null) {
                    Logger.w(tag, "set group avatarUrl get null bitmap so return:" + path);
                    return;
                }
                // The bitmap is stored and saved locally first so refreshGroupInfo shows it at
                // once. The upload is then requested by broadcast, and its progress dialog is
                // closed by GroupAvatarChangedEvent or DismissDialogEvent.
                group.setHeadImg(headImgBitmap);
                GroupManager.getInstance().addGroupIntoRamAndDB(group);
                refreshGroupInfo();
                Logger.i(tag, "crop new group avatarUrl for " + group.getName() + " , save on " + path);
                getIBaseActivity().showPGDialog(null, getString(R.string.uploading_avatar_pls_wait));
                Intent chageAvatarIntent = new Intent();
                chageAvatarIntent.setAction(BroadcastActions.ACTION_CHANGE_GROUP_AVATAR);
                chageAvatarIntent.putExtra("immessage.group.key.group.name", group.getName());
                chageAvatarIntent.putExtra("immessage.group.key.group.info", path);
                sendBroadcast(chageAvatarIntent);
            }
        } else if(requestCode == 20) {
            ArrayList<String> names = data.getStringArrayListExtra("aim_user_list");
            if (names.size() == 0) return;

        } else if (requestCode == 25) {
            // The progress dialog is shown here on the main thread; the alias itself is sent in
            // onEventAsync, which picks up the posted GroupAliasEvent on a background thread.
            String alias = data.getStringExtra("group_alias");
            if (group != null) {
                getIBaseActivity().showPGDialog(null, getString(R.string.setting_group_alias));
                EventBus.getDefault().post(new GroupAliasEvent(group.getSimpleName(), alias));
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_info);

		init();

    }
    
    @Override
    public void onDestroy() {
    	getIBaseActivity().dismissPGDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on an EventBus background thread, because setGroupAlias blocks while waiting for the
     * server's IQ reply. UI work is posted back with runOnUiThread.
     */
    public void onEventAsync(GroupAliasEvent event) {
        String alias = event.alias;
        if (null != group && group.getSimpleName().equals(event.simpleName)) {
            GroupAliasIq iq = GroupManager.getInstance().setGroupAlias(group.getSimpleName(),alias);
            // The dialog is dismissed before the result is checked, so it closes on failure and on
            // a null reply alike.
            runOnUiThread(() -> {getIBaseActivity().dismissPGDialog();});
            if(iq == null){
                Logger.w(tag, "iq ext is null");
                return;
            }
            String result = iq.result;
            long remoteVersion = iq.getmGroupVersionCode();
            long remoteListVersion = iq.getmListVersionCode();
            Logger.i(tag, "local g-ver-code:" + group.getmVersionCode() + ",remote-ver-code:" + remoteVersion + ",list-ver-code:" + remoteListVersion + ",result:" + result);
            if ("success".equals(result)) {
                GroupUser myself = group.getMemberByName(AppConfigManager.getInstance().getUsername());
                myself.setmNickname(alias);
                EventBusUtils.sendEvent(new MemberNickChangedEvent(group.getSimpleName(), myself.getName()));
                // When the server version is exactly one ahead, only our alias change is missing
                // locally, so the version is bumped and the members saved directly. For example
                // local 41 and remote 42 take this branch, while local 40 and remote 42 fall
                // through to a full list sync.
                if(remoteVersion - 1 == group.getmVersionCode()){
                    group.setmVersionCode(remoteVersion);
                    GroupManager.getInstance().updateGroupMembersInfoInDB(group);
                    GroupManager.getInstance().updateGroupsListSyncInfo(remoteListVersion);
                }else{
                    GroupManager.getInstance().syncGroupsListInfo(remoteListVersion);
                }

            }
            // Runs on success and on failure alike, passing the raw result string and the
            // requested alias.
            runOnUiThread(new AliasResultRunnable(this,result,alias));
        }
    }

    /**
     * 创建调用结果事件
     */
    public void onEventMainThread(CopyGroupEvent event) {
        // After a successful copy, a non-empty target opens the chat with the copied group and
        // closes this screen; otherwise only the toast is shown.
        getIBaseActivity().dismissPGDialog();
        getIBaseActivity().showToast(getResources().getString(R.string.copy_success_tips));
        if(!TextUtils.isEmpty(event.getWith())){
            ChatUtils.startChatActivity(GroupInfoActivity.this,event.getWith(),null,event.getType(),null);
            finish();
        }
    }


	@Override
	public void onPause() {
		super.onPause();
		try {
			unregisterReceiver(groupReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(group == null) {
			Logger.w(tag,"object group is null");
			finish();
			return;
        }
        if(!GroupManager.getInstance().isGroupExist(group.getSimpleName())) {
			Logger.w(tag, " group is destroyed:" + group.getSimpleName());
			finish();
			return;
        }
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActions.ACTION_GROUP_UPDATED);
		intentFilter.addAction(BroadcastActions.ACTION_GROUP_MEMBERS_UPDATED);
		intentFilter.addAction(BroadcastActions.ACTION_GROUP_DESTROYED);
		intentFilter.addAction(BroadcastActions.ACTION_GROUP_AVATAR_UPLOADED);
		registerReceiver(groupReceiver, intentFilter);
		// The model is refreshed before the capacity query starts, so the screen shows current
		// settings while the query runs in the background.
		refreshGroupInfo();
		queryMiyunCapacity();

		updateSecureTheme();
		adjustNickDrawable();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState); 
	}

	/**
	 * Runs the blocking capacity query on the IO scheduler and delivers its (used, total) entry to
	 * CapacityObserver on the main thread.
	 */
	public void queryMiyunCapacity() {
		capacityObserver = new CapacityObserver(this);
		Observable.create((ObservableOnSubscribe<Map.Entry<Long, Long>>) e -> {
			e.onNext(SyncManager.getSingleton().queryAkeyCloudCapacity(sessionId));
			e.onComplete();
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(capacityObserver);
	}

	/**
	 * When the member-hide property limits this user, the member count, divider and both grids are
	 * hidden together; otherwise all four are shown.
	 */
	private void updateMemberVisibility() {
		if(GroupManager.getInstance().isLimitedByMemberHideProperty(group.getSimpleName())) {
			memberCountText.setVisibility(View.GONE);
			memberDividerView.setVisibility(View.GONE);
			memberGrid.setVisibility(View.GONE);
			attentionGrid.setVisibility(View.GONE);
		}else {
			memberCountText.setVisibility(View.VISIBLE);
			memberDividerView.setVisibility(View.VISIBLE);
			memberGrid.setVisibility(View.VISIBLE);
			attentionGrid.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Compound drawables come in the order left, top, right, bottom, so index 2 keeps only the
	 * right-hand drawable and clears the rest.
	 */
	final void adjustNickDrawable(){
		Drawable[] drawables = nickText.getCompoundDrawables();
		nickText.setCompoundDrawables(null, null, drawables[2], null);
	}

	/**
	 * The header and back button follow the global secure mode: the "running_switch_on" flag
	 * selects the secure colours, and any other value selects the normal ones.
	 */
	final void updateSecureTheme() {
		View parentLayout = findViewById(R.id.main_head);
		String secFlag = AKeyManager.getInstance().getSecMode();
		if("running_switch_on".equals(secFlag)){
			parentLayout.setBackgroundColor(getResources().getColor(R.color.sec_title_unpress));
			titleBackText.setBackgroundResource(R.drawable.sec_title_selector);
		}else{
			parentLayout.setBackgroundColor(getResources().getColor(R.color.unsec_title_unpress));
			titleBackText.setBackgroundResource(R.drawable.unsec_title_selector);
		}
	}

	/**
	 * Opens the shared edit screen in alias mode (25) with the current alias; the result comes
	 * back through onActivityResult under the same request code.
	 */
	private void editGroupAlias(){
		if(null != group){
			Intent modifyUserInfoIntent = new Intent();
			modifyUserInfoIntent.setClass(context, UserInfoModActivity.class);
			modifyUserInfoIntent.putExtra("mod_type", 25);
			String alias = group.getMemberByName(AppConfigManager.getInstance().getUsername()).getmNickname();
			modifyUserInfoIntent.putExtra("group_alias", alias);
			startActivityForResult(modifyUserInfoIntent, 25);
		}
	}

	/**
	 * During initial sync our own member entry can be missing; the method then only logs, and a
	 * null nickname leaves the text unchanged.
	 */
	final void showMyNickname(){
		if(group != null){
			GroupUser user = group.getMemberByName(AppConfigManager.getInstance().getUsername());
			if(user == null){
				Logger.w(tag,"g is null ,may be group is not init finish,ignore");
				return;
			}
			String myGroupNickname = user.getmNickname();
			if(myGroupNickname != null)
				myGroupNickText.setText(myGroupNickname);
		}
	}

    public void onEventMainThread(DismissDialogEvent event) {
		getIBaseActivity().dismissPGDialog();
	}

    /**
     * Offers two ways out: transfer reuses the transfer row's click listener through performClick,
     * and dissolve runs destroyGroup in a RunOperationTask with its own progress text.
     */
    protected void showTransferOrDissolveDialog() {
        final AKeyDialog dialog = new AKeyDialog(this);
        dialog.setTip(getString(R.string.exit_group_hint_for_transfer_group));
        dialog.setPositiveButton(getResources().getString(R.string.transfer), v -> {
            dialog.dismiss();
            transferOwnerLayout.performClick();
        }).setNegativeButton(getResources().getString(R.string.no_dissove), v -> {
            dialog.dismiss();
            RunOperationTask task = new RunOperationTask(() -> ChatUtils.destroyGroup(group.getName()),
                    R.string.desing_group,true,getIBaseActivity());
            task.execute(new String[]{"desgroup"});
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Only a successful change for this group is applied: it is stored in memory and in the
     * database, then shown. Failures produce no message here.
     */
    public void onEventMainThread(AkeyIdChangedEvent event) {
        if(group != null && group.getSimpleName().equals(event.groupSimpleName)) {
            if("success".equals(event.result)) {
                group.setAkeyId(event.akeyId);
                GroupManager.getInstance().addGroupIntoRamAndDB(group);
                akeyIdText.setText(event.akeyId);
                getIBaseActivity().showToast(getResources().getString(R.string.group_akey_id_modify_success));
            }
        }
    }

    /**
     * Quitting runs in a RunOperationTask. If quitFromExistGroup throws, result stays null and
     * handleExitGroupResult still receives it, so every outcome goes through one result handler.
     */
    protected void showExitDialog() {
        final AKeyDialog dialog = new AKeyDialog(this);
        dialog.setTip(getString(R.string.group_exit));
        dialog.setCanceledOnTouchOutside(false).setPositiveButton(getString(R.string.yes), v -> {
            dialog.dismiss();
            RunOperationTask task = new RunOperationTask(()->{
				String result = null;
				try {
					result = GroupManager.getInstance().quitFromExistGroup(group.getName());
				}catch(Exception e){
					e.printStackTrace();
				}
				GroupManager.getInstance().handleExitGroupResult(group,result);
			},R.string.quiting_group,true, getIBaseActivity());
            task.execute(new String[]{"quitgroup"});
        }).setNegativeButton(getString(R.string.no), v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Rebuilds attentionList from the attention name array and skips names that are no longer
     * members. With a null array the list keeps its old contents and the adapter is not notified.
     */
    private void refreshAttentionList() {
        JSONArray attentionNames = group.getmAttentionList();
		if (null != attentionNames) {
            attentionList.clear();
            for (int i = 0; i < attentionNames.size(); i++) {
                String name = attentionNames.getString(i);
                GroupUser member = group.getMemberByName(name);
                if (member == null) {
					continue;
                }
				attentionList.add(member);
            }
            attentionAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * Rebuilds the members, then copies every setting from the model into its toggle without
	 * firing listeners, and enables or disables the toggles by role. It is safe to call
	 * repeatedly, since it only writes view state.
	 */
	protected void refreshGroupInfo() {
		refreshMembers();
		ownerOrManager = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
		AvatarManager.getInstance().displayGroupAvatar(group, avatarImage);
        // Each of these blocks sets a toggle to the matching boolean from the model;
        // setCheckedImmediatelyNoEvent keeps the listeners from sending the value back to the
        // server.
        if (group.isOnlyOwnerVoice())
            msgBannedToggle.setCheckedImmediatelyNoEvent(true);
        else
            msgBannedToggle.setCheckedImmediatelyNoEvent(false);
        if (group.isOnlyAudio()) {
            audioToggle.setCheckedImmediatelyNoEvent(true);
        } else {
            audioToggle.setCheckedImmediatelyNoEvent(false);
        }
        if (group.isScreenShotPunish()) {
            screenshotPunishToggle.setCheckedImmediatelyNoEvent(true);
        } else {
            screenshotPunishToggle.setCheckedImmediatelyNoEvent(false);
        }
        if (group.getAllowSearchByAkeyId()) {
            allowSearchToggle.setCheckedImmediatelyNoEvent(true);
        } else {
            allowSearchToggle.setCheckedImmediatelyNoEvent(false);
        }
        if (group.isPubilcGroup()) {
            publicGroupToggle.setCheckedImmediatelyNoEvent(true);
        } else {
            publicGroupToggle.setCheckedImmediatelyNoEvent(false);
        }
        if (group.isAllowJoinDirect()) {
            joinDirectToggle.setCheckedImmediatelyNoEvent(true);
        } else {
            joinDirectToggle.setCheckedImmediatelyNoEvent(false);
        }
        if (group.isForbiddenCheckMemInfo()) {
            forbiddenCheckMemToggle.setCheckedImmediatelyNoEvent(true);
        } else {
            forbiddenCheckMemToggle.setCheckedImmediatelyNoEvent(false);
        }
        if (group.isForbiddenBurn()) {
			burnToggle.setCheckedImmediatelyNoEvent(true);
        } else {
			burnToggle.setCheckedImmediatelyNoEvent(false);
        }
        if (group.isProhibitedGroupInfo()) {
			infoProhibitedToggle.setCheckedImmediatelyNoEvent(true);
        } else {
			infoProhibitedToggle.setCheckedImmediatelyNoEvent(false);
        }
		if (group.isProhibitedNickname()) {
			nicknameProhibitedToggle.setCheckedImmediatelyNoEvent(true);
		} else {
			nicknameProhibitedToggle.setCheckedImmediatelyNoEvent(false);
		}
		if(group.getAllowMembersVote()){
			allowMembersVoteToggle.setCheckedImmediatelyNoEvent(true);
		}else {
			allowMembersVoteToggle.setCheckedImmediatelyNoEvent(false);
		}
        if (group.isMemberHide()) {
			memberHideToggle.setCheckedImmediatelyNoEvent(true);
        } else {
			memberHideToggle.setCheckedImmediatelyNoEvent(false);
        }
        if (group.isAllowRemoteDestroy()) {
			remoteDestroyToggle.setCheckedImmediatelyNoEvent(true);
        } else {
			remoteDestroyToggle.setCheckedImmediatelyNoEvent(false);
        }

        // Inverted in the same way as in init: the toggle is checked when the black board is not
        // forbidden.
        if (!group.isForbiddenBlackBoard())
            blackBoardToggle.setCheckedImmediatelyNoEvent(true);
        else
            blackBoardToggle.setCheckedImmediatelyNoEvent(false);
        pushToggle.setCheckedImmediatelyNoEvent(group.getPushStatus());
		updateSignStatus(group.isOpenOfSign());
        //是否为群主或管理员，是为true，否为false
		if (ownerOrManager) {
			nickText.setTextColor(getResources().getColor(R.color.darkgray));
			descriptionText.setTextColor(getResources().getColor(R.color.darkgray));
			msgBannedToggle.setEnabled(true);
			audioToggle.setEnabled(true);

			// Among owners and managers, only the owner can change screenshot punishment and
			// transfer ownership.
			if (group.isOwner(AppConfigManager.getInstance().getUsername())) {
                screenshotPunishToggle.setEnabled(true);
				transferOwnerLayout.setVisibility(View.VISIBLE);
			}else{
                screenshotPunishToggle.setEnabled(false);
				transferOwnerLayout.setVisibility(View.GONE);
			}
            allowSearchToggle.setEnabled(true);
            publicGroupToggle.setEnabled(true);
            joinDirectToggle.setEnabled(true);
            forbiddenCheckMemToggle.setEnabled(true);
            infoProhibitedToggle.setEnabled(true);
			nicknameProhibitedToggle.setEnabled(true);
			allowMembersVoteToggle.setEnabled(true);
            burnToggle.setEnabled(true);
            memberHideToggle.setEnabled(true);
            remoteDestroyToggle.setEnabled(true);
			blackBoardToggle.setEnabled(true);
		} else {
			// Ordinary members see getAkeyId written directly, even when no id was set, unlike the
			// hadSetAkeyId guard in init.
			akeyIdText.setText(group.getAkeyId());
			transferOwnerLayout.setVisibility(View.GONE);
			msgBannedToggle.setEnabled(false);
			audioToggle.setEnabled(false);
            screenshotPunishToggle.setEnabled(false);
			allowSearchToggle.setEnabled(false);
			publicGroupToggle.setEnabled(false);
			blackBoardToggle.setEnabled(false);
			joinDirectToggle.setEnabled(false);
			forbiddenCheckMemToggle.setEnabled(false);
			infoProhibitedToggle.setEnabled(false);
			nicknameProhibitedToggle.setEnabled(false);
			allowMembersVoteToggle.setEnabled(false);
			burnToggle.setEnabled(false);
			memberHideToggle.setEnabled(false);
			remoteDestroyToggle.setEnabled(false);
			// A trailing String is the invitation marker; it is removed for users who are no
			// longer managers.
			Object invitationObject = memberList.get(memberList.size() - 1);
			if (invitationObject instanceof String) {
				memberList.remove(invitationObject);
				memberAdapter.notifyDataSetChanged();
			}
		}

        nickText.setText(group.getNickName());
		descriptionText.setText(group.getNews());

        // The owner's name is shown only once the group is complete and the owner is a loaded
        // member; otherwise the field is blanked rather than left stale.
        if(group.getOwner() != null) {
            GroupUser ownerUser = group.getMemberByName(group.getOwner());
            if (group != null && group.isComplete() && ownerUser != null)
                ownerText.setText(DisplayNameHelper.getUserDisplayNameWithGroupProhibit(ownerUser,group));
            else
                ownerText.setText("");
        }
        if(group != null){
            Logger.d(tag, "audio banned status 3 :"+group.isOnlyOwnerVoice()+" "+group.isOnlyAudio());
            // Across the four branches, audioToggle always ends up equal to isOnlyAudio and
            // msgBannedToggle equal to isOnlyOwnerVoice.
            if(group.isOnlyOwnerVoice()) {
                if(group.isOnlyAudio()){
                    audioToggle.setCheckedImmediatelyNoEvent(true);
                    msgBannedToggle.setCheckedImmediatelyNoEvent(true);
                }else{
                    audioToggle.setCheckedImmediatelyNoEvent(false);
                    msgBannedToggle.setCheckedImmediatelyNoEvent(true);
                }
            } else {
                if(group.isOnlyAudio()){
                    audioToggle.setCheckedImmediatelyNoEvent(true);
                    msgBannedToggle.setCheckedImmediatelyNoEvent(false);
                }else{
                    audioToggle.setCheckedImmediatelyNoEvent(false);
                    msgBannedToggle.setCheckedImmediatelyNoEvent(false);
                }
            }
        }
		// Copy and destroy-all visibility are checked again with a fresh isOwner call, so they
		// follow ownership changes after init.
		if(group.isOwner(AppConfigManager.getInstance().getUsername())) {
			copyGroupBtn.setVisibility(View.VISIBLE);
		}else{
			copyGroupBtn.setVisibility(View.GONE);
		}
		if(group.isOwner(AppConfigManager.getInstance().getUsername())) {
			destroyAllMessagesBtn.setVisibility(View.VISIBLE);
		}else{
			destroyAllMessagesBtn.setVisibility(View.GONE);
		}
        updateMemberVisibility();
    }

	/**
	 * Rebuilds the preview list, hands it to the adapter, refreshes the attention grid and avatar,
	 * and formats the count from the live member map. For example 12 members with a configured
	 * maximum of 500 are formatted as (12, 500).
	 */
	private void refreshMembers() {
	    ownerOrManager = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
		ConcurrentMap<String, GroupUser> member_map = group.getMemberMap();
		buildMemberList(member_map);
		memberAdapter.refreshList(memberList);
        refreshAttentionList();
		AvatarManager.getInstance().displayGroupAvatar(group, avatarImage);
		int max = AppConfigManager.getInstance().getmMaxMemberCount();
		String allMember = String.format(getString(R.string.all_group_member), member_map.size(), max);
		memberCountText.setText(allMember);
	}

	/**
	 * A null simple name is ignored; only an event for this group rebuilds the member preview.
	 */
	public void onEventMainThread(GroupSimpleNameEvent event) {

		if(event.simpleName == null) {
			Logger.w(tag, "simple is null,ignore this event");
			return;
		}
		if(group != null && group.getSimpleName().equals(event.simpleName)) {
			refreshMembers();
		}
	}

	/**
	 * Picks the open or closed label from the flag alone; the sign row's visibility is decided in
	 * init.
	 */
	private void updateSignStatus(boolean open) {
		if(!open)
			signStatusText.setText(getString(R.string.group_sign_close));
		else
			signStatusText.setText(getString(R.string.group_sign_open));
	}

    /**
     * A count of zero or less is ignored. Otherwise refreshMembers reads the maximum again from
     * AppConfigManager and does not take it from the event.
     */
    public void onEventMainThread(GroupMaxCountEvent event){
        if(event.getCount() <= 0) {
            Logger.w(tag, "simple maxCount is error,ignore this event");
            return;
        }

        if (group != null) {
            refreshMembers();
        }
    }

    /**
     * The entry's key is the used amount and its value the total; both are formatted by
     * CapacityFormatter and passed to the string as (total, used).
     */
    private void showCapacityUsage(Map.Entry<Long, Long> capacity) {
        Logger.i(tag, "curr capacity:" + capacity + " max cap:" + capacity.getValue());
        String usedCapacity = CapacityFormatter.getShowCapacity(capacity.getKey());
        String allCapacity = CapacityFormatter.getShowCapacity(capacity.getValue());
        capacityText.setText(getString(R.string.total_capacity_x_used_x, allCapacity, usedCapacity));
    }

	/**
	 * Redraws both grids so the new nickname appears, and updates the owner label when the renamed
	 * member is the owner. Events for other groups are only logged.
	 */
	public void onEventMainThread(MemberNickChangedEvent event) {
		Logger.i(tag, "member g-nick changed:" + event.groupSimpleName + "," + event.memberName);
		if(group != null && group.getSimpleName().equals(event.groupSimpleName)) {
			if(memberAdapter != null){
				memberAdapter.notifyDataSetChanged();
			}
			if(attentionAdapter != null){
			    attentionAdapter.notifyDataSetChanged();
            }
			String jid = event.memberName;
			if (group.isOwner(jid)) {
				ownerText.setText(group.getMemberByName(jid).getDisplayName());
			}
		} else {
			if (group != null)
				Logger.w(tag, "other:" + group.getName() + "," + group.getMemberByName(event.memberName));
			else
				Logger.w(tag, "group is null ");
		}
	}

	/**
	 * Fills memberList with a capped preview in priority order: owner, managers, self, attention
	 * members, then others. The cap is seven for owners and managers, leaving room for the
	 * invitation marker, and eight for others. For example a manager viewing a group with 2
	 * managers, 1 attention member and 10 others gets owner (1), managers (3), attention (4),
	 * others up to 7, then the marker: eight entries.
	 */
	private void buildMemberList(ConcurrentMap<String,GroupUser> member_map) {
		String username = AppConfigManager.getInstance().getUsername();
        boolean isManagerOrOwner = group.isOwnerOrManager(username);
		memberList.clear();
        int maxNum = 7;
        int index = 0;

        // The owner always comes first and counts toward the cap.
        GroupUser owner = group.getMemberByName(group.getOwner());

        if(null != owner) {
            memberList.add(owner);
            index ++;
        }
        // Non-managers get no invitation marker, so their cap is raised to eight to keep the same
        // number of entries.
        if(!isManagerOrOwner) {
            maxNum ++;
        }

		ConcurrentMap<String,GroupUser> gmgMemberMap = group.getmGroupManagerMap();
		if (gmgMemberMap != null && gmgMemberMap.size() > 0) {
			Iterator<String> it = gmgMemberMap.keySet().iterator();
			ArrayList<GroupUser> list = new ArrayList<>();
			while (it.hasNext()) {

				if (index >= maxNum)
					break;

				// Reaching the owner's key ends this loop, so managers not reached here can still
				// be added by the later loops.
				String jidStr = it.next();
				if (group.isOwner(jidStr))
					break;

				GroupUser user = gmgMemberMap.get(jidStr);
				list.add(user);
                index ++;
			}
			// Collected managers are sorted among themselves with MemberComparator before they are
			// appended after the owner.
			Collections.sort(list, new MemberComparator());
			memberList.addAll(list);
		}
		// A non-manager sees their own entry right after the managers; they can be neither owner
		// nor manager, so it cannot be a duplicate.
		if (!isManagerOrOwner) {
            GroupUser self = group.getMemberByName(AppConfigManager.getInstance().getUsername());

            if(null != self) {
                memberList.add(self);
                index++;
            }
        }
		JSONArray attnList = group.getmAttentionList();
		if (attnList != null && attnList.size() > 0) {
			for (int i = 0; i < attnList.size(); i++) {

				if (index >= maxNum)
					break;

				String member = attnList.getString(i);
				GroupUser user = group.getMemberByName(member);
				// Attention members already present as owner, manager or self are skipped without
				// using a slot.
				if(!memberList.contains(user) && user != null) {
					memberList.add(user);
					index++;
				}
			}
		}
		Iterator<String> it = member_map.keySet().iterator();
		while (it.hasNext()) {

			GroupUser member = member_map.get(it.next());
			// The duplicate check comes before the cap check, so members already listed never end
			// the loop early.
			if(memberList.contains(member)) continue;
			if (index >= maxNum)
				break;

			// Attention members are excluded here even if the cap stopped the attention loop, so
			// each one appears only through that loop.
			if (!group.isMemberInAttentionList(member.getUser().getName())) {
				memberList.add(member);
				index++;
			}
		}
        // The marker is appended after the cap is reached, which is why managers use a cap of
        // seven.
        if (isManagerOrOwner) {
            memberList.add(ELEMENT_FOR_DISPLAY_INVITATION);
        }
    }

	public void onEventMainThread(AddMemberResultEvent event) {
		String result = event.getmAddResult();
		String content = event.getmResultHintConet();
		String from = event.getComes();
		// The toast appears only for results whose source is this activity's tag; a successful add
		// rebuilds the member preview whatever the source.
		if (content != null && tag.equals(from)) {
			getIBaseActivity().showToast(content);
		}
		if ("success".equals(result)) {
			refreshMembers();
		}
		
	}


	/**
	 * Unlike AddMemberResultEvent, any non-null hint is shown whatever its source, and success
	 * rebuilds the members.
	 */
	public void onEventMainThread(ResultEvent event) {
		String result = event.result;
		String content = event.hint;
		if (content != null) {
			getIBaseActivity().showToast(content);
		}
		if ("success".equals(result)) {
			refreshMembers();
		}
		
	}

    public void onEventMainThread(MemberChangedEvent event) {
		String jid = event.memberName;
		// Only a member of this group triggers a redraw, and the owner label is updated when that
		// member is the owner.
		if(group != null && jid != null && GroupManager.getInstance().isMemberInGroupByName(jid,group.getName())) {
			if(memberAdapter != null){
				memberAdapter.notifyDataSetChanged();
			}
            if(attentionAdapter != null){
                attentionAdapter.notifyDataSetChanged();
            }

			if(group.isOwner(jid)){
			    ownerText.setText(group.getMemberByName(jid).getDisplayName());
            }
		}
	}

	/**
	 * Closes the upload dialog shown when a cropped avatar is sent.
	 */
	public void onEventMainThread(GroupAvatarChangedEvent event) {
		AvatarManager.getInstance().displayGroupAvatar(group, avatarImage);
		getIBaseActivity().dismissPGDialog();
	}

	public void onEventMainThread(GroupsSyncedEvent event) {
		refreshGroupInfo();
	}

	public void onEventMainThread(GroupExitEvent event) {
		if(group != null && event != null) {
			int type = event.getmEventType();
			if (group.getSimpleName().equals(event.getmGroupSimpleName())) {
				// Types 1, 2 and 3 for this group all close the screen; other types leave it open.
				if (1 == type || 3 == type || 2 == type) {
					finish();
				}
			}
		}
	}

	/**
	 * The crop output goes to the group's avatar path, the same path that onActivityResult reads
	 * back for request code 5 when FLAG is false.
	 */
	private void cropAvatar(Uri uri) {
		ChatUtils.crop(uri, Uri.fromFile(new File(AvatarPathUtils
				.generateGroupAvatarAbsolutePath(group.getSimpleName()))), this);
	}
	
	/**
	 * Picks a progress title for a few field keys; all others show the generic title. The update
	 * then runs on the IO scheduler, and GroupFieldUpdateListener handles the result on the main
	 * thread with the field and value it was given.
	 */
	private void updateGroupField(String field, String value) {
		String dialogTitle = getString(R.string.changeing_group);
		if ("subject".equals(field)) {
			dialogTitle = getString(R.string.updateing_group);
		} else if ("news".equals(field)) {
			dialogTitle = getString(R.string.updateing_group_description);
		} else if ("akeyid".equals(field)) {
			dialogTitle = getString(R.string.setting_akey_id);
		} else if ("screenshot_punish".equals(field)) {
			dialogTitle = getString(R.string.setting_screenshot_punish);
		} else if ("black_board".equals(field)) {
			dialogTitle = getString(R.string.setting_group_black_board);
		}
		getIBaseActivity().showPGDialog(null, dialogTitle, true);
		GroupManager.getInstance().updateGroupInfoToServerWithRx(group,new String[]{field},new String[]{value})
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new GroupFieldUpdateListener(GroupInfoActivity.this, field, value));
	}

	/**
	 * Updates with no group are ignored; matching is by simple name.
	 */
	public void onEventMainThread(GroupUpdatedEvent event) {
		Group g = event.group;
		if(g == null)
			return;
		if (g.getSimpleName().equals(group.getSimpleName())) {
			refreshGroupInfo();
		}
	}
	
	public void onEventMainThread(GroupAvatarComposeCompleteEvent event) {
		if(event.getGroup().getName().equals(group.getName())) {
			AvatarManager.getInstance().displayGroupAvatar(group, avatarImage);
		}
	}

	public void onEventMainThread(GroupInfoProhibitedEvent event) {
		// Ordinary members lose every settings and info section while group info is prohibited;
		// owners and managers always see them.
		int visibility = event.getProhibit() ? View.GONE : View.VISIBLE;
		if(ownerOrManager){
			visibility = View.VISIBLE;
		}
		findViewById(R.id.qr_code).setVisibility(visibility);
		findViewById(R.id.ll_group_info_all).setVisibility(visibility);
		findViewById(R.id.ll_group_info_owner).setVisibility(visibility);
		findViewById(R.id.asim_id_layout).setVisibility(visibility);
		findViewById(R.id.public_group_layout).setVisibility(visibility);
		findViewById(R.id.ll_group_info_publish).setVisibility(visibility);
		findViewById(R.id.chat_msg_banned_layout).setVisibility(visibility);
		findViewById(R.id.chat_msg_audio_layout).setVisibility(visibility);
		findViewById(R.id.ll_member_hide).setVisibility(visibility);
		findViewById(R.id.ll_group_info_enter).setVisibility(visibility);
		findViewById(R.id.ll_group_info_prohibited).setVisibility(visibility);
		findViewById(R.id.ll_group_nickname_prohibited).setVisibility(visibility);
		findViewById(R.id.llForbiddenCheckGroupMemInfo).setVisibility(visibility);
		findViewById(R.id.llForbiddenBurn).setVisibility(visibility);
		findViewById(R.id.chat_msg_black_board_layout).setVisibility(visibility);
		findViewById(R.id.ll_group_info_remote_burn).setVisibility(visibility);
		findViewById(R.id.ll_group_info_search_by_asid).setVisibility(visibility);
		findViewById(R.id.share_group_card).setVisibility(visibility);
		findViewById(R.id.group_cap_layout).setVisibility(visibility);
		findViewById(R.id.transfer_group_owner_layout).setVisibility(visibility);
		findViewById(R.id.llAllowMembersVote).setVisibility(visibility);

	}

	public void onEventMainThread(GroupInfoChangedEvent event) {
		Group of = event.getGroup();
		// The event is ignored only when it carries neither this exact Group instance nor one with
		// the same name.
		if(group != of && !group.getName().equals(of.getName())) {
			Logger.w(tag, "not this group");
			return;
		}
		updateMemberVisibility();
	}

	public void onEventMainThread(GroupListChangedEvent event) {
		memberAdapter.notifyDataSetChanged();
	}

	/**
	 * For ordinary members the nickname entry follows the prohibit flag; owners and managers keep
	 * it visible.
	 */
	public void onEventMainThread(GroupNicknameProhibitedEvent event) {
		boolean prohibit = event.getProhibit();
		int visibility = prohibit ? View.GONE : View.VISIBLE;
		if(ownerOrManager){
			visibility = View.VISIBLE;
		}
		// The change came from the server, so the toggle listener does not send it back.
		nicknameProhibitedToggle.setCheckedImmediatelyNoEvent(prohibit);
		setNicknameLayout.setVisibility(visibility);
	}

	public void onEventMainThread(AllowVoteEvent event) {
		boolean allowMembersVote = event.getAllow();
		// Set without an event so the server's value is not sent back.
		allowMembersVoteToggle.setCheckedImmediatelyNoEvent(allowMembersVote);
	}

	public void onEventMainThread(FeatureSupportEvent event) {
        // Shows or hides only the burn row; the toggle's state is left as it is.
        if(event.getSupport()) {
            forbiddenBurnLayout.setVisibility(View.VISIBLE);
        }else{
            forbiddenBurnLayout.setVisibility(View.GONE);
        }
    }

	public void onEventMainThread(GroupChangedEvent event) {
		Group of = event.getGroup();
		if(group != of && !group.getName().equals(of.getName())) {
			Logger.w(tag, "not this group");
			return;
		}
		updateMemberVisibility();
	}

	public void onEventMainThread(BurnChangedEvent event) {
		Group of = event.getGroup();
		if(group != of && !group.getName().equals(of.getName())) {
			Logger.w(tag, "not this group");
			return;
		}
		// Reads the flag from this activity's own group, not from the event's group, after the
		// same identity or name match.
		burnToggle.setCheckedImmediatelyNoEvent(group.isForbiddenBurn());
	}

	public void onEventMainThread(CapacityEvent event) {
		// Capacity updates from elsewhere reuse the same formatting as the initial query.
		showCapacityUsage(event.getValue());
	}


	/**
	 * Non-static inner AsyncTask that reads group and pushToggle from the activity. It sends one
	 * push-status stanza and waits for the matching reply.
	 */
	public class PushStatusTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			org.jivesoftware.smack.XMPPConnection con = ConnectionManager.Companion.getInstance().getConnection();
			String gName = group.getName();
			// The stanza carries "open" or "close" from the toggle's state at the moment the task
			// runs.
			String status = pushToggle.isChecked() ? "open" : "close";
			GroupPushStanza pre = new GroupPushStanza(gName, status);
			StanzaCollector collector = con.createStanzaCollector(new StanzaIdFilter(pre.getStanzaId()));
			try {
				con.sendStanza(pre);
				GroupPushStanza packet = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
				collector.cancel();
				if (packet == null) {
					Logger.i(tag, "server_unavaiable");
					return null;
				}else{
					if (packet.isSuccess()) {
						return "success";
					}else
						return "failed";
				}
			} catch (Exception e) {
				collector.cancel();
				e.printStackTrace();
				Logger.i(tag, "exception");
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Any result other than "success" lands in the else branch, including null from a
			// timeout or exception: the toggle goes back to the group's stored status.
			if("success".equals(result)){
				Logger.i(tag, "result is success");
				// On success the model takes the toggle's state, so the next refreshGroupInfo
				// keeps it.
				group.setPushStatus(pushToggle.isChecked());
			}else{
				Logger.i(tag,"result is "+result);
				pushToggle.setCheckedImmediatelyNoEvent(group.getPushStatus());
			}
			super.onPostExecute(result);
		}
	}
}
