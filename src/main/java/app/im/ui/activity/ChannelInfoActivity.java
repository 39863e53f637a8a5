package app.im.ui.activity;

/**
 * A channel's profile (ChatUtils.startChannelInfoActivity).
 */
public class ChannelInfoActivity extends TitledShellActivity {
}
