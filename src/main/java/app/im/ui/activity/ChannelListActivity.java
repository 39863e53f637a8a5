package app.im.ui.activity;

/**
 * The channels (ChatUtils.startChannelListActivity).
 */
public class ChannelListActivity extends TitledShellActivity {
}
