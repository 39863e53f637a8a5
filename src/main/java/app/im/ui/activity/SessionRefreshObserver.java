/*
 * Receives a finished reload and logs which caller asked for it. It then has the fragment filter
 * its list, count unread messages and sort, and redraw.
 */
package app.im.ui.activity;

import ak.im.module.Conversation;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;

import java.util.List;

/**
 * A reload of the conversations (already placed in the fragment): filtered, counted, shown.
 */
class SessionRefreshObserver extends BaseObserver<List<Conversation>> {
    private final SessionFragment fragment;
    private final String from;

    SessionRefreshObserver(SessionFragment fragment, String from) {
        this.fragment = fragment;
        this.from = from;
    }

    @Override
    public void onNext(List<Conversation> conversations) {
        Logger.i("SessionFragment", "sessions loaded for " + from);
        fragment.filterSessionList();
        // The unread total is reset to zero before countUnreadAndSort runs, and the redraw comes
        // last so it shows the new order and count.
        fragment.unreadCount = 0;
        fragment.countUnreadAndSort();
        fragment.refreshSessionUi();
    }
}
