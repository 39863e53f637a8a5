package app.im.ui.activity;

/**
 * The Java screens' swipe-back base.
 */
public class SwipeBackActivity extends SlideBaseActivity {
    /**
     * Set by a screen that was restored by the system and finished at once, without its views.
     */
    protected boolean mAbnormalStart;
    /** Set by screens that write their own title. */
    protected boolean doNotRefreshTitle;
}
