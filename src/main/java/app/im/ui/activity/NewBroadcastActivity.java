package app.im.ui.activity;

/**
 * A new broadcast to the chosen users ("usernameList"; ChatUtils.startNewBroadcastActivity).
 */
public class NewBroadcastActivity extends TitledShellActivity {
}
