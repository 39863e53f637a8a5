/*
 * A titled shell that adds one thing: a burn mode fixed at never_burn, so broadcasts sent from
 * here never burn.
 */
package app.im.ui.activity;

/**
 * A new broadcast to the chosen users ("usernameList"; ChatUtils.startNewBroadcastActivity).
 */
public class NewBroadcastActivity extends TitledShellActivity {
    /** The burn mode of the broadcast: none is offered here. */
    public String getDestroy() {
        return "never_burn";
    }
}
