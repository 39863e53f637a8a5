/*
 * Default burn mode of the chat screens: every message is sent as never_burn unless getDestroy is
 * overridden.
 */
package app.im.ui.activity;

/**
 * What the chat screens share: the burn mode of the messages sent ("never_burn" here, as the chat
 * screens offer no other; "burn_after_read" and "antiShot" stop files being sent).
 */
public abstract class BaseChatActivity extends SwipeBackActivity {
    public String getDestroy() {
        return "never_burn";
    }
}
