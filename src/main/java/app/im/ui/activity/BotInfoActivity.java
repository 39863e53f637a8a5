package app.im.ui.activity;

/**
 * A bot's profile (ChatUtils.startBotInfoActivity).
 */
public class BotInfoActivity extends TitledShellActivity {
}
