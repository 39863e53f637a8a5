/*
 * Runs when the user confirms a forward from the user list. It checks that the selection and
 * connection allow sending, then loads the pending message by the key stored in the intent and
 * opens the broadcast forward confirmation. When the user accepts, afterForwardConfirm is called
 * with the count taken at entry.
 */
package app.im.ui.activity;

import ak.im.module.ChatMessage;
import ak.im.modules.mimotalk.MimoTalkMode;
import ak.im.sdk.manager.BroadcastManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.Logger;
import ak.im.utils.ChatUtils;
import ak.rx.BaseObserver;

class UserListForwardObserver extends BaseObserver<Object>{
    final UserListActivity activity;

    UserListForwardObserver(UserListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        Logger.w("UserListActivity", "check error");
    }

    @Override
    public void onNext(Object o) {
        int selectedCount = activity.selectAdapter.getCount();
        // Only the "create_group" purpose may proceed with nothing selected; any other purpose
        // returns silently on zero.
        if ("create_group".equals(activity.purpose)) {
        }else{
            if(selectedCount == 0){
                return;
            }
        }
        // The connection check is skipped in BDS mode; outside it, being disconnected ends the
        // forward.
        if(!MimoTalkMode.isBDSMode()) {
            if (!ChatUtils.checkIsConnected()) {
                return;
            }
        }
        String msgKey = activity.getIntent().getStringExtra("message.im.key");
        // The message is looked up under the "message.im.key" intent extra.
        ChatMessage message = MessageManager.getTmpMsg(msgKey);
        // Receivers are shown by a name built from the selected JIDs.
        String receivers = BroadcastManager.getBroadcastName(activity.selectAdapter.getSelectedJids());
        Logger.i("UserListActivity","will do call back");
        BroadcastManager.forwardConfirm(activity.getIBaseActivity(),
                receivers, activity.purpose, message,()->{
                    activity.afterForwardConfirm(selectedCount);
                });
    }
}
