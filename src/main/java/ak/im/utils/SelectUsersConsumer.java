/*
 * Handles the text result of a permission check for forwarding a message to chosen users. Only the
 * exact token "C-S-M-P" lets the forward go on; any other text is a reason, shown to the user as a
 * toast.
 */
package ak.im.utils;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.BroadcastManager;
import android.content.Intent;
import app.im.ui.activity.IBaseActivity;
import io.reactivex.functions.Consumer;

/**
 * The answer of ChatUtils.handleSelectUsers: a message still there goes to the users picked (the
 * intent's "selected_jids") after the forward confirmation; else the reason shows.
 */
class SelectUsersConsumer implements Consumer<String> {
    private final IBaseActivity ac;
    private final Intent intent;
    private final ChatMessage msg;

    SelectUsersConsumer(IBaseActivity ac, Intent intent, ChatMessage msg) {
        this.ac = ac;
        this.intent = intent;
        this.msg = msg;
    }

    @Override
    public void accept(String result) {
        if (!"C-S-M-P".equals(result)) {
            ac.showToast(result);
            return;
        }
        // With no selected_jids in the intent nothing happens; otherwise the users' broadcast name
        // goes into the forward confirmation, whose follow-up does nothing.
        java.util.ArrayList<String> jids = intent.getStringArrayListExtra("selected_jids");
        if (jids != null) {
            BroadcastManager.forwardConfirm(ac, BroadcastManager.getBroadcastName(jids), "transmit", msg, () -> { });
        }
    }
}
