package app.im.ui.activity;

/**
 * A group's reviews (ChatUtils.startGroupReviewActivity).
 */
public class GroupReviewActivity extends TitledShellActivity {
}
