package app.im.ui.activity;

/**
 * A chat screen of its own kind ("aimId", "chatType"; ChatUtils.startAChatActivity); its files need no burn check.
 */
public class AChatActivity extends TitledShellActivity {
}
