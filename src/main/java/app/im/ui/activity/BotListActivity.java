package app.im.ui.activity;

/**
 * The bots (ChatUtils.startBotListActivity).
 */
public class BotListActivity extends TitledShellActivity {
}
