/*
 * Keeps an in-memory list of notices and posts or cancels Android notifications for incoming
 * messages. Every notification is posted with the peer's key as its tag and 0 as its id, so each
 * peer has at most one notification, a newer one replaces the older one, and clearIMMessageNotify
 * with the same key removes it. The dispatch methods differ only in which key, title and text they
 * pass to notifyNewMessage and whether it beeps. The current call user is separate state held
 * alongside.
 */
package ak.im.sdk.manager;

import ak.im.AppContext;
import ak.im.module.Notice;
import ak.im.module.User;

import android.app.NotificationManager;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;

/**
 * System notices (friend and group requests) and the notifications of new messages, which are
 * tagged with the peer's JID.
 */
public class FriendNoticeManager {
    private static final FriendNoticeManager instance = new FriendNoticeManager();
    /**
     * Copy-on-write: iterating loops work on a snapshot, so they never throw
     * ConcurrentModificationException while another thread adds or removes notices.
     */
    private final List<Notice> notices = new CopyOnWriteArrayList<>();

    public static FriendNoticeManager getInstance() {
        return instance;
    }

    public void delNoticeByType(String type) {
        // type must not be null, because equals is called on it. Notices whose own type is null
        // are kept.
        notices.removeIf(n -> type.equals(n.getType()));
    }

    public void delNoticeByWith(String with) {
        notices.removeIf(n -> with.equals(n.getWith()));
    }

    /**
     * A notice the app received: a server notice (a group invitation) by its message, which is
     * kept in the notifications' conversation.
     */
    public void addNotice(ak.im.module.ChatMessage message) {
        Notice notice = new Notice();
        // Every notice made here gets the type "group". Its id and read status come straight from
        // the message.
        notice.setId(message.getUniqueId());
        notice.setType("group");
        notice.setWith(message.getWith());
        notice.setContent(message.getContent());
        notice.setReadStatus(message.getReadStatus());
        notices.add(notice);
    }

    /**
     * Marks every notice read, here and in its conversation; emits how many there are.
     */
    public Observable<Integer> setAllReadWithRX() {
        // Nothing runs until subscription, and the loop then runs on the subscriber's thread.
        // Several notices with the same peer cause several setAllReadByWith calls for it.
        return Observable.fromCallable(() -> {
            for (Notice notice : notices) {
                notice.setReadStatus("read");
                MessageManager.getInstance().setAllReadByWith(notice.getWith());
            }
            // The count is read after the loop, so it also includes notices added while the loop
            // ran.
            return notices.size();
        });
    }

    public void clearIMMessageNotify(User user) {
        if (user != null) {
            clearIMMessageNotify(user.getJID());
        }
    }

    public void clearIMMessageNotify(String with) {
        NotificationManager nm = (NotificationManager) AppContext.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag plus id 0 is the same pair notifyNewMessage posts with, which is why passing the
        // same key cancels it.
        nm.cancel(with, 0);
    }

    /**
     * The notification of the member's mentions of the user in the group goes.
     */
    public void clearGroupAtMessageNotify(String groupJid, String member) {
        // The tag joins the group JID and the member with a slash, e.g. "g1@host" and "alice" give
        // "g1@host/alice".
        clearIMMessageNotify(groupJid + "/" + member);
    }

    /** The user in a voice call with us now; null when none. */
    private User mCurrentCallUser;

    public User getmCurrentCallUser() {
        return mCurrentCallUser;
    }

    public void setmCurrentCallUser(User user) {
        mCurrentCallUser = user;
    }

    /**
     * Puts the words sent with a friend request into the notice from that user.
     */
    public void updateAddFriendNoticeTips(String with, String tips) {
        for (Notice notice : notices) {
            // Every notice from that peer gets the tips, not only the newest one. with must not be
            // null.
            if (with.equals(notice.getWith())) notice.setContent(tips);
        }
    }

    /**
     * Notifies a new message from with (tagged with it, so opening that chat clears it); it beeps
     * when asked. addShowLog logs it.
     */
    private void notifyNewMessage(String with, String title, String text, boolean addShowLog, boolean beep) {
        Context context = AppContext.get();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Android O and later need a channel before posting. Creating one with an existing id
            // does not add a second channel, so calling this every time is harmless.
            nm.createNotificationChannel(new android.app.NotificationChannel("messages", context.getString(ak.im.R.string.new_message),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        android.app.Notification.Builder b = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                ? new android.app.Notification.Builder(context, "messages") : new android.app.Notification.Builder(context);
        b.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(text).setAutoCancel(true);
        // setOnlyAlertOnce only affects updates: a notification replacing a visible one with the
        // same tag stays silent, while the first post still alerts.
        if (!beep) b.setOnlyAlertOnce(true);
        // Posting with the peer's tag and id 0 replaces that peer's previous notification rather
        // than stacking a new one.
        nm.notify(with, 0, b.build());
        if (addShowLog) ak.im.utils.Logger.i("FriendNoticeManager", "notified new message from " + with);
    }

    public void dispatchIMMessageNotify(User user, boolean fromGroup, boolean addShowLog, boolean beep) {
        if (user == null) return;
        // The title is the user's display name, and the text is always the fixed new-message
        // string, not the message content.
        notifyNewMessage(user.getJID(), user.getDisplayName(), AppContext.get().getString(ak.im.R.string.new_message), addShowLog, beep);
    }

    public void dispatchBotMessageNotify(ak.im.module.BotInfo bot, boolean addShowLog) {
        if (bot == null) return;
        // Bots and channels are keyed by their name field and always beep.
        notifyNewMessage(bot.name, bot.nickName, AppContext.get().getString(ak.im.R.string.new_message), addShowLog, true);
    }

    public void dispatchChannelMessageNotify(ak.im.module.ChannelInfo channel, boolean addShowLog) {
        if (channel == null) return;
        notifyNewMessage(channel.name, channel.nickName, AppContext.get().getString(ak.im.R.string.new_message), addShowLog, true);
    }

    public void dispatchNotificationNotify(ak.im.module.ChatMessage message, boolean addShowLog) {
        // message must not be null. Here the title is the fixed new-message string and the text is
        // the message content.
        notifyNewMessage(message.getWith(), AppContext.get().getString(ak.im.R.string.new_message), message.getContent(), addShowLog, true);
    }
}
