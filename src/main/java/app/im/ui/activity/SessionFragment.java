package app.im.ui.activity;

import ak.application.AKApplication;
import ak.event.BotEvent;
import ak.event.ChannelEvent;
import ak.event.ClearAllNoticeEvent;
import ak.event.GroupAvatarComposeCompleteEvent;
import ak.event.LicenseChangedEvent;
import ak.event.NetChangeEvent;
import ak.event.RefreshUiEvent;
import ak.event.SessionDeleteEvent;
import ak.event.SetAllMessageEvent;
import ak.im.BroadcastActions;
import ak.im.R;
import ak.im.module.BotInfo;
import ak.im.module.ChannelInfo;
import ak.im.module.ChatMessage;
import ak.im.module.Conversation;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.modules.mimotalk.MimoTalkMode;
import ak.im.modules.mimotalk.MimoTalkSender;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.ConnectionManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.FriendNoticeManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.ui.view.contract.HasBaseActivity;
import app.ui.view.RecyclerViewItemDecoration;
import app.ui.view.SessionAdapter;
import ak.im.utils.ChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Logger;
import ak.im.utils.ResourceUtils;
import ak.rx.BaseObserver;
import ak.view.AKeyDialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class SessionFragment extends BaseFragment {
    private RecyclerView recyclerView = null;
    private SessionAdapter adapter = null;
    private List<Conversation> sessionList = null;
    private SessionReceiver receiver = null;
    /**
     * true until the first onPause, so refreshes before it are not dropped.
     */
    private boolean visible = true;
    PullRefreshLayout refreshLayout;
    int unreadCount = 0;
    long lastClickTime;
    View errorNetView;
    private Context context;
    private View rootView;
    private IBaseActivity baseActivity;
    private List<Conversation> chatSessions;
    private ChatMessage message;
    private AKeyDialog dialog;
    /**
     * Holds the latest session load so it can be cancelled by the next refresh or by onStop.
     */
    private BaseObserver<List<Conversation>> refreshObserver;

    private void registerReceiver() {
        // The null check prevents a second registration while one is active.
        if (receiver == null) {
            receiver = new SessionReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BroadcastActions.AKEY_STATUS_UPDATE);
            intentFilter.addAction(BroadcastActions.REQUEST_REFRESH_MSG);
            intentFilter.addAction(BroadcastActions.GROUP_INFO_REFRESH);
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * All three actions trigger the same full reload. Only the log source differs.
     */
    private class SessionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Logger.i("SessionFragment", "action:" + action);
            }
            if (BroadcastActions.AKEY_STATUS_UPDATE.equals(action)) {
                //akey status changed
                prepareSessionData("AKEY_STATUS_UPDATE");
            } else if (BroadcastActions.REQUEST_REFRESH_MSG.equals(action)) {
                prepareSessionData("reques-refresh-msg");
            } else if (BroadcastActions.GROUP_INFO_REFRESH.equals(action)) {
                prepareSessionData("group-info-refresh");
            }
        }
    }

    /**
     * Asks for confirmation, then clears the friend and group system notices.
     * */
    private void clearAllNotices() {
        FragmentActivity activity = getActivity();
        // If the host is not a HasBaseActivity, nothing is cleared and no dialog is shown.
        if (activity instanceof HasBaseActivity) {
            IBaseActivity baseActivity = ((HasBaseActivity) activity).getIBaseActivity();
            baseActivity.showAlertDialog(baseActivity.getString(R.string.clear_all_notice_hint), v -> {
                baseActivity.dismissAlertDialog();
                // Both notice types are deleted before the notice session is cleared. The row is
                // refreshed and the clear event is sent only after that.
                FriendNoticeManager.getInstance().delNoticeByType("friend");
                FriendNoticeManager.getInstance().delNoticeByType("group");
                SessionManager.getInstance().clearNoticeSession();
                adapter.refreshSessionViewByWith("notice_service");
                EventBusUtils.sendEvent(new ClearAllNoticeEvent());
            });
        }
    }

    public void handleBotEvent(BotEvent event) {
        if ("vadfasf".equals(event.action)) {
            adapter.removeSession(ChatUtils.getBotJid(event.botName));
        }
    }

    public void handleChannelEvent(ChannelEvent event) {
        if ("vadfasf".equals(event.action)) {
            adapter.removeSession(ChatUtils.getChannelJid(event.channelName));
        }
    }

    public void handleGroupAvatarComposeCompleteEvent(GroupAvatarComposeCompleteEvent event) {
        adapter.notifyGroupAvatarChanged(event.getGroup());
    }

    /**
     * Unsupported channel and bot sessions are removed directly. If either type is supported, a
     * full reload is needed to add its sessions back.
     */
    public void handleLicenseChanged(LicenseChangedEvent event) {
        boolean needRefreshSessionList = false;
        if (!UserManager.isSupportChannel()) {
            adapter.removeSessionByType("channel");
        } else {
            needRefreshSessionList = true;
        }
        if (!UserManager.isSupportBot()) {
            adapter.removeSessionByType("bot");
        } else {
            needRefreshSessionList = true;
        }
        if (needRefreshSessionList) {
            //add bot and channel
            prepareSessionData("license info changed need add bot and channel session");
        }

    }

    @SuppressLint("CheckResult")
    public void handleNetChangeEvent(NetChangeEvent event) {
        boolean connState = ConnectionManager.Companion.getInstance().isEffective();
        if (event != null) {
            Logger.i("SessionFragment", "check event src:" + event.src + ",eff:" + connState);
        }

        // In satellite mode the banner shows the satellite hint, and a connected satellite device
        // counts as a working connection even when the network is down.
        if (MimoTalkMode.isBDSMode()) {
            TextView tvNetError = errorNetView.findViewById(R.id.tvNetError);
            tvNetError.setText(R.string.satellite_not_connect_hint);
            connState |= MimoTalkSender.obtainInstance().checkIsConnectedToSatelliteDevice();
        }
        if (connState) {
            errorNetView.setVisibility(View.GONE);
        } else {
            if (!AKApplication.isInBackground) {
                // The banner is shown only if the connection is still down 3000 ms later and the
                // app is still in the foreground. This keeps a short drop from flashing the bar.
                Observable.timer(3000, TimeUnit.MILLISECONDS, Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(l -> {
                            //这里判断一下 网络正不正常
                            Logger.i("SessionFragment", "check current thread:" + Thread.currentThread().getName());
                            if (ConnectionManager.Companion.getInstance().isEffective()) {
                                errorNetView.setVisibility(View.GONE);
                                Logger.w("SessionFragment", "we delay it and it's good");
                            } else {
                                if (!AKApplication.isInBackground) {
                                    errorNetView.setVisibility(View.VISIBLE);
                                    Logger.w("SessionFragment", "we show net error hint bar");
                                } else {
                                    Logger.w("SessionFragment", "run bg do not display it");
                                }
                            }
                        });
            } else {
                Logger.w("SessionFragment", "app run bg do not display error net hint");
            }
        }
    }

    public void handleSatelliteDeviceConnectStateEvent(String src) {
        adapter.notifyDataSetChanged();
        // After repainting the rows, this runs the same check as a network change so the banner
        // matches the new device state.
        handleNetChangeEvent(NetChangeEvent.getInstance(src));
    }

    public void handleSessionDeleteEvent(SessionDeleteEvent event) {
        String with = event.with;
        boolean needClear = false;
        // The assistant session is never removed. Only its preview text is reset to the hint.
        if (ChatUtils.isAKeyAssistant(with)) {
            needClear = true;
            Logger.w("SessionFragment", "do not delete ak-assistant session");
            Conversation akAssistantChatBean = SessionManager.getInstance().getAKAssistantChatBean();
            if (akAssistantChatBean != null) {
                akAssistantChatBean.setContent(getString(R.string.custom_service_session_hint));
            }
        }
        int index = 0;
        for (Conversation conversation : sessionList) {
            if (conversation.getWith().equals(with)) {
                // For the own session or the assistant, the list is rebuilt from the stored recent
                // contacts instead of dropping the row. That way those sessions stay visible after
                // a delete.
                if (ContactManager.getInstance().isUserMebyJID(conversation.getWith()) || needClear) {
                    sessionList.clear();
                    chatSessions = MessageManager.getInstance().getRecentContactsWithLastMsg();
                    filterSessionList();
                    sessionList.addAll(chatSessions);
                } else {
                    sessionList.remove(index);
                }
                // conversation was read from the list before the list was changed, so its unread
                // count can still be subtracted after the clear or remove.
                unreadCount = unreadCount - conversation.getUnreadCount();
                this.adapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).setMessagePaoPao(unreadCount);
                // The loop must stop after changing sessionList. Continuing the for-each over a
                // list that was cleared or shrunk would throw ConcurrentModificationException.
                break;
            }
            index++;
        }
    }

    public void handleSetAllMessageEvent(SetAllMessageEvent event) {
        // The session menu may still be open when all messages are marked read, so it is closed
        // before the reload.
        if (dialog != null)
            dialog.dismiss();
        prepareSessionData("set read");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement HasBaseActivity, or this cast throws.
        baseActivity = ((HasBaseActivity) getActivity()).getIBaseActivity();
        EventBusUtils.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // context and rootView are kept across view recreations, so the layout is inflated only
        // once per fragment instance. The view lookups and adapter setup below run again each
        // time.
        if (context == null)
            context = getActivity();
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_session, container, false);
        recyclerView = rootView.findViewById(R.id.mRVApprovalNotification);
        Logger.i("SessionFragment", "check session recycler view:" + recyclerView.hashCode());
        refreshLayout = rootView.findViewById(R.id.pullRefreshLayout);
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);
        refreshLayout.setOnRefreshListener(() -> prepareSessionData("pull-refresh"));
        errorNetView = rootView.findViewById(R.id.error_net_view);
        long t = System.currentTimeMillis();
        // The first display uses the cached session list, filtered and sorted here. The stored
        // list is loaded later by prepareSessionData in onResume.
        chatSessions = MessageManager.getInstance().getmChatSessionBeans();
        Logger.i("SessionFragment", "load session data got time diff:" + (System.currentTimeMillis() - t));
        filterSessionList();
        sessionList = new ArrayList<>();
        // A null or empty session list skips the count and sort and leaves sessionList empty.
        if (chatSessions == null || chatSessions.size() <= 0) {
            Logger.i("SessionFragment", "chat session,session is null.");
        } else {
            countUnreadAndSort();
            sessionList.clear();
            sessionList.addAll(chatSessions);
        }
        recyclerView.setBackgroundResource(R.color.transparent_color);
        adapter = new SessionAdapter(context, sessionList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        RecyclerViewItemDecoration.Builder builder = RecyclerViewItemDecoration.Builder.newBuilder();
        builder.setColor(R.color.transparent_color).setHeight(1).setMarginLeft(0).setMarginRight(0);
        // the retained rootView keeps its list, and with it the decoration added the first time
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new RecyclerViewItemDecoration(context, builder.build()));

        adapter.setOnClickListener(view -> {
            // ignore clicks that follow each other within one second
            long curTime = System.currentTimeMillis();
            // lastClickTime is also updated when a click is ignored, so the one second is measured
            // from the latest tap. With taps at 0 s, 0.6 s and 1.2 s, only the first opens a chat,
            // because 1.2 s is within one second of 0.6 s.
            if (curTime - lastClickTime < 1000L) {
                lastClickTime = curTime;
                return;
            }
            lastClickTime = curTime;
            Logger.i("ChatActivity", "start create chat activity,start time:" + curTime);
            Conversation conversation = (Conversation) view.findViewById(R.id.contact_name_txt).getTag();
            if (conversation != null) {
                // The notice-service row no longer opens a chat.
                if ("notice_service".equals(conversation.getWith())) {
                    Logger.w("SessionFragment", "deprecated");
                    return;
                }
                ChatUtils.startChatActivity(getActivity(), conversation.getWith(), null, conversation.getChatType(), null);
            }
        });
        adapter.setOnLongClickListener(view -> {
            Conversation conversation = (Conversation) view.findViewById(R.id.contact_name_txt).getTag();
            if (conversation != null) {
                showSessionMenu(conversation);
            }
            return false;
        });
        Logger.i("SessionFragment", "MessageFragment onCreateView isFragmentInit END");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onEventMainThread(RefreshUiEvent mRefreshUiEvent) {
        refreshSessionUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered in onResume and unregistered here. Setting it to null lets
        // registerReceiver create and register a new one on the next resume.
        if (receiver != null)
            context.unregisterReceiver(receiver);
        receiver = null;
        visible = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
        visible = true;
        prepareSessionData("onResume");
        handleNetChangeEvent(NetChangeEvent.getInstance("session-on-resume"));
    }


    @Override
    public void onStop() {
        super.onStop();
        // Disposing here keeps a load that finishes after the fragment stops from touching the UI.
        if (this.refreshObserver != null) {
            refreshObserver.dispose();
        }
    }

    public void prepareSessionData(String iniStr) {
        Logger.i("SessionFragment", "start prepare session data,come:" + iniStr);
        // visible is false between onPause and onResume, so refreshes in that window are dropped.
        // onResume always starts a fresh load, so nothing is lost.
        if (!this.visible) {
            Logger.w("SessionFragment", "recv refresh event,stop prepare");
            return;
        }
        // Only one refresh runs at a time. A still-running previous load is completed and disposed
        // before the new one is subscribed.
        disposeObserver(refreshObserver, iniStr);
        refreshObserver = new SessionRefreshObserver(this, iniStr);
        // The load runs on the io scheduler and the result is delivered on the main thread.
        // chatSessions is therefore assigned off the main thread.
        Observable.create((ObservableEmitter<List<Conversation>> e) -> {
            chatSessions = MessageManager.getInstance().getRecentContactsWithLastMsg();
            e.onNext(chatSessions);
            e.onComplete();
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(refreshObserver);
    }

    public void scrollToFirstUnRead() {
        if (adapter == null) return;
        int index = -1;
        int jumpIndex = -1;
        for (Conversation model : sessionList) {
            if (model.getUnreadCount() > 0) {
                // index starts at -1, so jumpIndex ends up as the position of the first
                // conversation with unread messages. If no conversation has unread messages it
                // stays -1.
                jumpIndex = index + 1;
                Logger.i("SessionFragment", "check current with:" + model.getWith());
                break;
            }
            index++;
        }
        // A first unread at position 0 is already at the top, and -1 means there is no unread
        // conversation, so both cases return without scrolling.
        if (jumpIndex <= 0 || jumpIndex >= sessionList.size())
            return;
        recyclerView.smoothScrollToPosition(jumpIndex);
    }

    public void scrollToHead() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * This adds every session's unread count to unreadCount. It also moves the session whose with
     * and from are both the current user to index 0. If several match, the last one found is
     * moved.
     */
    final void countUnreadAndSort() {
        if (chatSessions != null && chatSessions.size() > 0) {
            int selfIndex = -1;
            for (int i = 0; i < chatSessions.size(); i++) {
                Conversation mcm = chatSessions.get(i);
                unreadCount += mcm.getUnreadCount();
                if (ContactManager.getInstance().isUserMebyJID(mcm.getWith()) && ContactManager.getInstance().isUserMebyJID(mcm.getFrom())) {
                    selfIndex = i;
                }
            }
            // the session with oneself is moved to the top
            if (selfIndex != -1) {
                // Example: a self session at index 3 moves to 0, and the entries at 0 to 2 shift
                // to 1 to 3.
                Conversation cm = chatSessions.get(selfIndex);
                chatSessions.remove(selfIndex);
                chatSessions.add(0, cm);
            }
        }
    }

    final void refreshSessionUi() {
        if (visible) {
            sessionList.clear();
            if (chatSessions != null)
                sessionList.addAll(chatSessions);
            adapter.notifyDataSetChanged();
            ((MainActivity) Objects.requireNonNull(getActivity())).setMessagePaoPao(unreadCount);
        } else {
            Logger.w("SessionFragment", "fragment is invisible,give up fresh ui");
        }
    }

    /**
     * This removes, in place, every session that should not be shown. Null entries are dropped. In
     * satellite mode only satellite sessions remain, and outside it satellite sessions are
     * dropped. Without security every listed type is hidden except the assistant's.
     */
    final void filterSessionList() {
        // The lock keeps two calls on this fragment from filtering the shared chatSessions list at
        // the same time.
        synchronized (this) {
            ArrayList<Integer> temp = new ArrayList<>();
            if (null != chatSessions) {
                boolean isSecurity = AKeyManager.isSecurity();
                for (int i = 0; i < chatSessions.size(); i++) {
                    Conversation conversation = chatSessions.get(i);
                    if (conversation == null) {
                        temp.add(i);
                        continue;
                    }
                    String chatType = conversation.getChatType();
                    String with = conversation.getWith();
                    // withUid is the part before the first "@". A with value without "@" is used
                    // whole.
                    String withUid = with.split("@")[0];
                    boolean needDelete = false;
                    if (MimoTalkMode.isBDSMode() && !"session_type_my_satellite".equals(chatType)) {
                        needDelete = true;
                    } else if (!MimoTalkMode.isBDSMode() && "session_type_my_satellite".equals(chatType)) {
                        needDelete = true;
                    }
                    if (needDelete) {
                        temp.add(i);
                        continue;
                    }
                    if (!ChatUtils.isAKeyAssistant(withUid)) {
                        if (!isSecurity && "group".equals(chatType)) {
                            temp.add(i);
                        } else if (!isSecurity && "channel".equals(chatType)) {
                            temp.add(i);
                        } else if (!isSecurity && "bot".equals(chatType)) {
                            temp.add(i);
                        } else if (!isSecurity && "single".equals(chatType)) {
                            temp.add(i);
                        } else if (!isSecurity && "approval_notice".equals(chatType)) {
                            temp.add(i);
                        } else if (!isSecurity && "session_type_notification".equals(chatType)) {
                            temp.add(i);
                        } else {
                            // With security on, a session is still hidden if its group no longer
                            // exists, its contact is unknown and not the user, its channel or bot
                            // is unfollowed or unlicensed, or approvals have not loaded.
                            if ("group".equals(chatType)) {
                                if (!GroupManager.getInstance().isGroupExist(withUid)) {
                                    Logger.w("SessionFragment", "group :" + with + " doesn't exist so we need to hide its session.");
                                    temp.add(i);
                                }
                            } else if ("single".equals(chatType)) {
                                if ("notice_service".equals(withUid)) {
                                    Logger.w("SessionFragment", "hide NOTICE_SERVICE" + with);
                                    temp.add(i);
                                } else if (!ContactManager.getInstance().contactersContainsKey(withUid) && !ContactManager.getInstance().isUserMebyJID(withUid)) {
                                    Logger.w("SessionFragment", "hide his session:" + with);
                                    temp.add(i);
                                }
                            } else if ("channel".equals(chatType)) {
                                if (!ChannelManager.getSingleton().isFollowChannel(withUid) || !UserManager.isSupportChannel()) {
                                    temp.add(i);
                                    Logger.w("SessionFragment", "hide channel session:" + with);
                                }
                            } else if ("bot".equals(chatType)) {
                                if (!BotManager.getSingleton().isFollowBot(withUid) || !UserManager.isSupportBot()) {
                                    Logger.w("SessionFragment", "hide bot session:" + with);
                                    temp.add(i);
                                }
                            } else if ("approval_notice".equals(chatType)) {
                                if (!WorkflowManager.ApprovalLoader.getInstance().getLoadSuccess()) {
                                    Logger.w("SessionFragment", "hide Approval notification  session:" + with);
                                    temp.add(i);
                                }
                            }
                        }
                    }
                }
                // each removal shifts the later indices one place to the left
                for (int i = 0; i < temp.size(); i++) {
                    // temp.get(i) - i is an int, so this calls List.remove(int) and removes by
                    // position, not by object. The indices in temp were collected in ascending
                    // order, so subtracting i offsets the earlier removals. For example, temp [1,
                    // 3, 4] removes positions 1, 2 and 2, which are the original entries 1, 3 and
                    // 4.
                    chatSessions.remove(temp.get(i) - i);
                }
            } else {
                Logger.w("SessionFragment", "mTempSessionData is null,return some error.");
            }
        }
    }

    private void removeSessionRecords(Conversation conv, String chatType) {
        // The assistant's history is not destroyed. A toast shows instead.
        if (ChatUtils.isAKeyAssistant(conv.getWith())) {
            showToast(String.format(getString(R.string.dest_customerservice_hint), ContactManager.getInstance().getUserIncontacters(conv.getWith()).getNickName()));
            if (dialog.isShowing())
                dialog.dismiss();
        } else {
            // For single, channel and bot sessions, a remote-destroy broadcast is sent for each
            // unfinished sent message before the delete broadcast.
            if ("single".equals(chatType) || "channel".equals(chatType) || "bot".equals(chatType)) {
                ArrayList<String> uniqueIds = (ArrayList<String>) MessageManager.getInstance().getUniqueIdForUnSendDone(conv.getWith());
                if (uniqueIds.size() > 0) {
                    for (int i = 0; i < uniqueIds.size(); i++) {
                        message = MessageManager.getInstance().getOneMessageByUniqueId(uniqueIds.get(i));
                        if (message == null) {
                            Logger.w("SessionFragment", "unsend done:" + uniqueIds.get(i) + ",error");
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(BroadcastActions.REMOTE_DESTROY_MESSAGE);
                            intent.putExtra("immessage.remotedestroy.key.message", message);
                            dispatchIntent(intent);
                        }

                    }
                }

                {
                    Logger.i("SessionFragment", "DELETE SESSION");
                    Intent intent = new Intent(BroadcastActions.DELETE_CONTACT_MSG);
                    intent.putExtra("delete_contact_msg_key", conv.getWith());
                    dialog.dismiss();
                    // The reload starts before the delete broadcast is sent. Its result depends on
                    // when the delete is handled.
                    prepareSessionData("remote destroy");
                    context.sendBroadcast(intent);
                }
            } else {
                Intent intent = new Intent(BroadcastActions.DELETE_HOME_SESSION);
                intent.putExtra("delete_session_key", conv.getWith());
                dialog.dismiss();
                context.sendBroadcast(intent);
                Logger.i("SessionFragment", "DELETE HOME SESSION");
            }
        }
    }

    private void showSessionMenu(Conversation conv) {
        boolean isNoticeService = false;
        boolean isPrivateCloud = false;
        String chatType = conv.getChatType();
        View view = LayoutInflater.from(context).inflate(R.layout.delview, null);
        TextView nick_tv = view.findViewById(R.id.tv_title);
        int type = 0;
        long stick = 0L;
        boolean canStick = false;
        Group group = null;
        boolean isOwner = false;

        if ("single".equals(chatType)) {
            User user;
            type = 1;
            if (ContactManager.getInstance().isUserMebyJID(conv.getWith()) && ContactManager.getInstance().isUserMebyJID(conv.getFrom())) {
                user = ContactManager.getInstance().getPrivateCloud();
                isPrivateCloud = true;
            } else {
                if ("notice_service".equals(conv.getFrom())) {
                    isNoticeService = true;
                    user = null;
                } else {
                    user = ContactManager.getInstance().getUserIncontacters(conv.getWith());
                    canStick = true;
                }
            }

            if (user != null) {
                if (ChatUtils.isAKeyAssistant(conv.getWith()) || ContactManager.getInstance().isUserMebyJID(conv.getWith())) {
                    nick_tv.setText(user.getNickName());
                } else {
                    nick_tv.setText(user.getDisplayName());
                }
                stick = user.getStick();
            } else {
                if (isNoticeService) {
                    nick_tv.setText(ResourceUtils.getStrByResId(R.string.user_notify));
                } else {
                    nick_tv.setVisibility(View.GONE);
                    Logger.w("SessionFragment", "user is null so nick name title may error");
                }
            }
        } else if ("group".equals(chatType)) {
            type = 3;
            canStick = true;
            group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(conv.getWith()));
            if (group != null) {
                stick = group.getStick();
                nick_tv.setText(group.getNickName());
                isOwner = group != null && group.isOwner(UserManager.getInstance().getUsername());
            } else {
                nick_tv.setVisibility(View.GONE);
            }
        } else if ("channel".equals(chatType)) {
            type = 2;
            canStick = true;
            ChannelInfo channelInfo = ChannelManager.getSingleton().getChannelByName(conv.getWith().split("@")[0]);
            if (channelInfo != null) {
                stick = channelInfo.stick;
                nick_tv.setText(channelInfo.nickName);
            } else {
                nick_tv.setVisibility(View.GONE);
            }
        } else if ("bot".equals(chatType)) {
            type = 4;
            canStick = true;
            BotInfo botInfo = BotManager.getSingleton().getBotByName(conv.getWith().split("@")[0]);
            if (botInfo != null) {
                stick = botInfo.stick;
                nick_tv.setText(botInfo.nickName);
            } else {
                nick_tv.setVisibility(View.GONE);
            }
        } else if ("approval_notice".equals(chatType)) {
            type = 5;
            nick_tv.setText(R.string.title_approval_notice);
        } else if ("session_type_notification".equals(chatType)) {
            type = 6;
            nick_tv.setText(ResourceUtils.getStrByResId(R.string.user_notify));
        } else {
            canStick = true;
        }
        Button mDelBtn = view.findViewById(R.id.del_btn);
        Button mDestroyBtn = view.findViewById(R.id.del_session_all_msg_btn);

        if (isPrivateCloud || ChatUtils.isAKeyAssistant(conv.getWith())) {
            mDelBtn.setText(ResourceUtils.getStrByResId(R.string.delete_record));
        } else if ("session_type_notification".equals(chatType)) {
            mDelBtn.setText(ResourceUtils.getStrByResId(R.string.clear_all_notice));
        }

        // Type codes used below: 1 single, 2 channel, 3 group, 4 bot, 5 approval notice, 6
        // notification, 0 anything else.
        boolean deprecated = isNoticeService || type == 2;

        // The non-short-circuit | evaluates every operand, but the result is the same as with ||.
        // The group remote-destroy check still runs only for type 3 because && short-circuits.
        if (deprecated | ChatUtils.isAKeyAssistant(conv.getWith()) | ContactManager.getInstance().isUserMebyJID(conv.getWith())
                | type == 4 | type == 5 | type == 6
                | (type == 3 && !GroupManager.getInstance().isAllowRemoteDestroy(conv.getWith(), UserManager.getInstance().getUsername()))) {
            mDestroyBtn.setVisibility(View.GONE);
        }

        Button btnMsgAllRead = view.findViewById(R.id.all_msg_read_btn);
        if (conv.getUnreadCount() == 0) {
            btnMsgAllRead.setVisibility(View.GONE);
        } else {
            // The listener reads the dialog field when it is clicked, and the dialog is created
            // before any click can happen.
            btnMsgAllRead.setOnClickListener(v -> {
                if ("notice_service".equals(conv.getWith())) {
                    FriendNoticeManager.getInstance().setAllReadWithRX().subscribeOn(Schedulers.io()).subscribe(new SetReadObserver(this));
                } else {
                    SessionManager.getInstance().cleanAllUnreadMsgRemoteAndLocalByWith(conv, chatType);
                }
                dialog.dismiss();
            });
        }

        dialog = new AKeyDialog(context);
        dialog.setView(view).setViewWidth(236).setCanceledOnTouchOutside(true).show();
        mDelBtn.setOnClickListener(v -> deleteSession(conv, chatType));
        mDestroyBtn.setOnClickListener(v -> {
            baseActivity.showTIPAlertDialog(getString(R.string.dialog_group_destroy_alert), button -> {
                removeSessionRecords(conv, chatType);
                baseActivity.dismissAlertDialog();
            });
            dialog.dismiss();
        });
        Button mStickBtn = view.findViewById(R.id.btn_stick);
        if (!canStick)
            mStickBtn.setVisibility(View.GONE);
        else {
            boolean isStuck;
            // A stick value above zero means the session is pinned. Pinning stores the current
            // time and unpinning stores 0.
            if (stick > 0) {
                mStickBtn.setText(getString(R.string.cancel_stick));
                isStuck = true;
            } else {
                mStickBtn.setText(getString(R.string.session_stick));
                isStuck = false;
            }
            // type is reassigned above, so a lambda cannot capture it. This effectively final copy
            // is captured instead.
            int stickType = type;
            mStickBtn.setOnClickListener(v -> {
                dialog.dismiss();
                long stickTime;
                if (isStuck) {
                    stickTime = 0;
                } else {
                    stickTime = System.currentTimeMillis();
                }
                if (stickType == 1) {
                    ContactManager.getInstance().stickFriendSessionAsync(conv.getWith().split("@")[0], stickTime);
                } else if (stickType == 2) {
                    ChannelManager.getSingleton().stickChannel(conv.getWith().split("@")[0], stickTime);
                } else if (stickType == 4) {
                    BotManager.getSingleton().stickBot(conv.getWith().split("@")[0], stickTime);
                } else if (stickType == 3) {
                    GroupManager.getInstance().stickGroupSessionAsync(conv.getWith(), stickTime);
                }
            });

            Button destroyGroupAllMsgBtn = view.findViewById(R.id.destroy_group_all_msg_btn);
            if (group != null && isOwner) {
                destroyGroupAllMsgBtn.setVisibility(View.VISIBLE);
                // group is reassigned earlier in the method, so the lambda captures this final
                // copy.
                Group ownedGroup = group;
                destroyGroupAllMsgBtn.setOnClickListener(v -> {
                    dialog.dismiss();
                    ChatUtils.destroyGroupAllMsgs(baseActivity, ownedGroup);
                });
            } else {
                destroyGroupAllMsgBtn.setVisibility(View.GONE);
            }
        }

    }

    private void deleteSession(Conversation conv, String chatType) {


        // Ordinary sessions need confirmation before their local messages are deleted. The
        // notice-service session clears all notices instead. The remaining single sessions, such
        // as the assistant's, lose their notices and messages without confirmation.
        if (("single".equals(chatType) && !ChatUtils.isAKeyAssistant(conv.getWith()) && !"notice_service".equals(conv.getFrom()))
                || "channel".equals(chatType) || "bot".equals(chatType)
                || "group".equals(chatType) || "approval_notice".equals(chatType) || "session_type_notification".equals(chatType)) {
            baseActivity.showTIPAlertDialog(getString(R.string.dialog_delete_local_msg), v -> {
                SessionManager.getInstance().deleteSession(conv.getWith(), chatType, baseActivity, false);
                baseActivity.dismissAlertDialog();
            });
            dialog.dismiss();
        } else if ("single".equals(chatType) && "notice_service".equals(conv.getFrom())) {
            Logger.i("SessionFragment", "delete all notice");
            clearAllNotices();
            dialog.dismiss();
        } else {
            AKApplication.setsCurrentChatUser(null);
            FriendNoticeManager.getInstance().delNoticeByWith(conv.getWith());
            if ("single".equals(chatType)) {
                FriendNoticeManager.getInstance().clearIMMessageNotify(ContactManager.getInstance().getUserIncontacters(conv.getWith()));
            } else {
                FriendNoticeManager.getInstance().clearIMMessageNotify(conv.getWith());
            }
            MessageManager.getInstance().deleteSessionMessage(conv.getWith());
            dialog.dismiss();
        }
    }

    /**
     * A pull refresh stops its spinner right away, whether or not a previous load is still
     * running.
     */
    private void disposeObserver(BaseObserver subscriber, String tag) {
        if ("pull-refresh".equals(tag)) {
            refreshLayout.setRefreshing(false);
        }
        if (subscriber == null || subscriber.isDisposed()) {
            Logger.i("SessionFragment", "go to subscribe:" + tag);
        } else {
            Logger.i("SessionFragment", "subscriber exited,so unsubscribe:" + tag);
            // A live subscriber is completed before it is disposed, so it sees completion rather
            // than just being cut off.
            subscriber.onComplete();
            subscriber.dispose();
        }
    }

}
