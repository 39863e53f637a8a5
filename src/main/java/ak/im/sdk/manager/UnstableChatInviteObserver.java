/*
 * Handles each incoming voice or video invitation event. It records the chat id, the peer JID and
 * the invite time as the active call on the UnstableChatManager singleton, then broadcasts a
 * status intent carrying a "callstate_recvinvite" call info. It may force the lock screen to show,
 * and finally queues a "launch_unstablechat_ring" control message built from the chat id, the peer
 * JID and the user's own JID.
 */
package ak.im.sdk.manager;

import ak.application.AKApplication;
import ak.im.AppContext;
import ak.im.BroadcastActions;
import ak.im.module.UnStableCallInfo;
import ak.im.receiver.UnStableChatStatusReceiver;
import ak.rx.BaseObserver;
import ak.worker.MessageTask;

import android.content.Intent;

import org.jivesoftware.smack.packet.Message;

class UnstableChatInviteObserver extends BaseObserver<UnstableChatManager.UnstableChatEvent> {

    final UnstableChatManager manager;

    UnstableChatInviteObserver(UnstableChatManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNext(UnstableChatManager.UnstableChatEvent value) {
        //我收到了语音或者视频邀请
        {
            // The active-call fields are set before the broadcast is sent and before the ring
            // message is queued.
            UnstableChatManager.getIntance().setmActiveUnstableChatID(value.chatId);
            UnstableChatManager.getIntance().setmActiveUnstableChatJID(value.jid);
            UnstableChatManager.getIntance().setmInviteTime(System.currentTimeMillis());

            Intent intent = new Intent(BroadcastActions.ACTION_UNSTABLE_CHAT_STATUS);
            UnStableCallInfo info = new UnStableCallInfo(value.jid, "callstate_recvinvite", value.chatId);
            intent.putExtra(UnStableChatStatusReceiver.EXTRA_CALL_INFO, info);
            AppContext.get().sendBroadcast(intent);

            // Lock mode values below 3 force the lock screen to show; values of 3 and above skip
            // this step.
            if (AppConfigManager.getInstance().getLockMode() < 3)
                AKApplication.forceShowLock();
            Message msg = manager.getUnStableChatCtrlMessage(value.chatId, value.jid, ContactManager.getInstance().getUserMe().getJID(), "launch_unstablechat_ring");
            // The ring message goes through the normal incoming-message handler as a MessageTask
            // rather than being handled here.
            MessageManager.addHandlerIntoRecver(new MessageTask(msg));
        }
    }
}
