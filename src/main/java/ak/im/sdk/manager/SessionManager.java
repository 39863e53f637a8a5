/*
 * Serves the conversation list. It supplies the ordering comparator and a lazily built assistant
 * conversation, and it maps a group name to its session. Deletion and mark-as-read run on the io
 * scheduler through RxJava. Deletion shows a progress dialog and posts SessionDeleteEvent on the
 * main thread before handing the outcome to ClearResultObserver. Mark-as-read marks messages read
 * in the local store, sends their ids to the server and posts SetAllMessageEvent. The assistant
 * conversation is the only state held here; destroy clears it so that the next read builds it
 * again.
 */
package ak.im.sdk.manager;

import ak.im.module.AKSession;

import ak.event.SessionDeleteEvent;
import ak.event.SetAllMessageEvent;
import ak.im.AppContext;
import ak.im.R;
import ak.im.module.Conversation;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Logger;
import app.im.ui.activity.IBaseActivity;
import app.smack.ProtobufIQ;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;

import java.util.Comparator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The conversations of the logged-in user: their order, the assistant's, deleting one and marking
 * one read.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";
    private static final SessionManager instance = new SessionManager();
    /**
     * The comparator is given this manager, so it can consult it while sorting.
     */
    private final ChatOrderComparator chatOrderComparator = new ChatOrderComparator(this);
    private Conversation akAssistantChatBean;

    public static SessionManager getInstance() {
        return instance;
    }

    public Comparator<Conversation> getChatOrderComparator() {
        return chatOrderComparator;
    }

    /**
     * The assistant's conversation, which is always listed; its text is a hint until a message
     * comes.
     */
    /**
     * The session of a group (by its name): the group's own, which its members share.
     */
    public AKSession getAKSession(String with) {
        // Group names are reduced to the simple name first; the result is null when no group by
        // that name is known.
        String simpleName = GroupManager.getInstance().getSimpleNameByGroupname(with);
        return GroupManager.getInstance().isGroupExist(simpleName) ? new AKSession(simpleName) : null;
    }

    public synchronized Conversation getAKAssistantChatBean() {
        // Built once and reused; the synchronized methods keep two threads from building it twice,
        // and its address takes the XMPP domain of the server current at build time.
        if (akAssistantChatBean == null) {
            akAssistantChatBean = new Conversation();
            akAssistantChatBean.setWith("customerservice@" + AppConfigManager.getInstance().getServer().getXmppDomain());
            akAssistantChatBean.setFrom(akAssistantChatBean.getWith());
            akAssistantChatBean.setChatType("single");
            akAssistantChatBean.setTimestamp("0");
            akAssistantChatBean.setContent(AppContext.get().getString(R.string.custom_service_session_hint));
        }
        return akAssistantChatBean;
    }

    /**
     * Forgets the conversations held in memory, e.g. when another server is chosen.
     */
    public synchronized void destroy() {
        // After this, the next getAKAssistantChatBean builds a new conversation on the
        // then-current domain.
        akAssistantChatBean = null;
    }

    /**
     * Deletes the conversation's messages here; the list drops the row when it is done.
     */
    public void deleteSession(String with, String chatType, IBaseActivity activity, boolean isClear) {
        // The dialog is shown on the caller's thread, which must therefore be the UI thread.
        activity.showPGDialog(activity.getString(R.string.please_wait));
        Observable.fromCallable(() -> {
            MessageManager.getInstance().deleteSessionMessage(with);
            return "success";
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(result -> EventBusUtils.sendEvent(new SessionDeleteEvent(with)))
                .subscribe(new ClearResultObserver(this, activity, isClear));
    }

    /**
     * Marks the conversation's received messages read here and tells the server, which passes the
     * read receipts on to the sender.
     */
    public void cleanAllUnreadMsgRemoteAndLocalByWith(Conversation conv, String chatType) {
        Observable.fromCallable(() -> {
            List<String> ids = MessageManager.getInstance().setAllReadByWith(conv.getWith());
            // When nothing was unread, no request goes to the server, but the event below is still
            // posted.
            if (!ids.isEmpty()) {
                Akeychat.MessageReadRequest request = Akeychat.MessageReadRequest.newBuilder()
                        .setWith(conv.getWith()).addAllMessageIds(ids).build();
                ProtobufIQ.request("messageread", "http://akey.im/protocol/xmpp/iq/messageread", request, IQ.Type.set);
            }
            return ids.size();
        }).subscribeOn(Schedulers.io())
                .subscribe(count -> EventBusUtils.sendEvent(new SetAllMessageEvent()), e -> {
                    Logger.w(TAG, "read receipts not sent:" + e);
                    EventBusUtils.sendEvent(new SetAllMessageEvent());
                });
    }

    /**
     * Deletes the messages of the system-notice conversation.
     */
    public void clearNoticeSession() {
        MessageManager.getInstance().deleteSessionMessage("notice_service");
    }
}
