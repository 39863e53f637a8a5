/*
 * Receives call-state broadcasts that carry an UnStableCallInfo and logs every one. It acts only
 * on a received invite, posting a high-importance notification that opens NewUnStableChatActivity
 * for the inviting JID. The contact list supplies the title, and the raw JID stands in for senders
 * who are not known contacts.
 */
package ak.im.receiver;

import ak.im.R;
import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import ak.im.sdk.manager.ContactManager;
import ak.im.utils.Logger;
import app.im.ui.activity.NewUnStableChatActivity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The state of a call (ACTION_UNSTABLE_CHAT_STATUS). An invite received is notified, tagged with
 * the chat id: who invites, and a tap opens the unstable chat with them (the lock may be showing).
 */
public class UnStableChatStatusReceiver extends BroadcastReceiver {
    /**
     * The sender must put the UnStableCallInfo parcelable under this key; onReceive reads nothing
     * else from the intent.
     */
    public static final String EXTRA_CALL_INFO = "unstable_call_info";

    @Override
    public void onReceive(Context context, Intent intent) {
        UnStableCallInfo info = intent.getParcelableExtra(EXTRA_CALL_INFO);
        Logger.i("UnStableChatStatusReceiver", info.getState() + " " + info.getJID() + " chat " + info.getUnStableChatID());
        if ("callstate_recvinvite".equals(info.getState())) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from Android O; registering the same "call" id again on
                // later invites does not reset the user's settings for it.
                nm.createNotificationChannel(new NotificationChannel("call", context.getString(R.string.voice_call), NotificationManager.IMPORTANCE_HIGH));
            }
            Intent chat = new Intent(context, NewUnStableChatActivity.class)
                    .putExtra("message.prop.chattype", "unstable").putExtra("aim_user", info.getJID());
            User user = ContactManager.getInstance().getUserInfoByJid(info.getJID());
            // The tag is the chat id and the id is fixed at 1, so a repeat invite in the same chat
            // replaces its notification while other chats keep their own.
            nm.notify(info.getUnStableChatID(), 1, new NotificationCompat.Builder(context, "call")
                    .setSmallIcon(android.R.drawable.sym_call_incoming)
                    .setContentTitle(user == null ? info.getJID() : user.getDisplayName())
                    .setContentText(context.getString(R.string.invites_you_to_a_call))
                    .setContentIntent(PendingIntent.getActivity(context, 0, chat, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true).build());
        }
    }
}
