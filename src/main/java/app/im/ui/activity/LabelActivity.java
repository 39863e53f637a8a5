package app.im.ui.activity;

/**
 * The contact labels screen (ChatUtils.startLabelActivity).
 */
public class LabelActivity extends TitledShellActivity {
}
