package app.im.ui.activity;

/**
 * What a voter chose in a group vote (ChatUtils.startVoterActivity).
 */
public class VoterActivity extends TitledShellActivity {
}
