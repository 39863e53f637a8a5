package app.im.ui.activity;

/**
 * The screen of an unstable chat's call going on (ChatUtils opens it when one is).
 */
public class UnStableInCallScreen extends TitledShellActivity {
}
