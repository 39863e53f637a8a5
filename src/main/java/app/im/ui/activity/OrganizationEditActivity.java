package app.im.ui.activity;

/**
 * Editing the organization ("purpose"; ChatUtils.startOrgEditActivity).
 */
public class OrganizationEditActivity extends TitledShellActivity {
}
