package app.im.ui.activity;

/**
 * Choosing a department of the organization (ChatUtils.startChooseDepartmentActivity).
 */
public class OrganizationSelectActivity extends TitledShellActivity {
}
