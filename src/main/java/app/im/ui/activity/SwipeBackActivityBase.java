/*
 * The contract for a screen backed by a SwipeBackLayout whose swipe can be switched on or off, or
 * run to finish it.
 */
package app.im.ui.activity;

import app.ui.view.SwipeBackLayout;

/**
 * A screen that a swipe from the left edge closes.
 */
public interface SwipeBackActivityBase {
    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    void scrollToFinishActivity();
}
