package app.im.ui.activity;

/**
 * A screen without the swipe-back gesture.
 */
public class OldActivity extends BaseActivity {
}
