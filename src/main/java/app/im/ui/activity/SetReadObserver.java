/*
 * Acts only on completion of the mark-as-read stream: it then posts a SetAllMessageEvent on the
 * event bus for listeners to reload.
 */
package app.im.ui.activity;

import ak.event.SetAllMessageEvent;
import ak.im.utils.EventBusUtils;
import ak.rx.BaseObserver;

/**
 * Once every notice is read, the conversation list reloads.
 */
class SetReadObserver extends BaseObserver<Integer> {
    SetReadObserver(SessionFragment fragment) {
    }

    @Override
    public void onComplete() {
        EventBusUtils.sendEvent(new SetAllMessageEvent());
    }
}
