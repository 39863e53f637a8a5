package app.im.ui.activity;

/**
 * A burn-after-read message other than an image or a video ("message.im.key"; ChatUtils.openBurnMessage).
 */
public class BurnMsgViewActivity extends TitledShellActivity {
}
