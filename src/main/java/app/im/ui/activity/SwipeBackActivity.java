package app.im.ui.activity;

/**
 * The Java screens' swipe-back base.
 */
public class SwipeBackActivity extends SlideBaseActivity {
}
