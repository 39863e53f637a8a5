package app.im.ui.activity;

/**
 * The Java screens' swipe-back base.
 */
public class SwipeBackActivity extends SlideBaseActivity {
    /** Set when the screen was restored by the system and closed at once: nothing to undo. */
    protected boolean mAbnormalStart;
    /** Set by screens that write their own title. */
    protected boolean doNotRefreshTitle;
}
