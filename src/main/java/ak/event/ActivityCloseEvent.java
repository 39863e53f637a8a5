/*
 * Immutable event carrying one activity reference, the one that was opened, set once in the
 * constructor.
 */
package ak.event;

import android.app.Activity;

/**
 * Another screen of the same kind opened: the others close.
 */
public class ActivityCloseEvent {
    private final Activity activity;

    public ActivityCloseEvent(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
