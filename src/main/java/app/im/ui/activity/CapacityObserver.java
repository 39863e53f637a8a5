/*
 * Relays the group drive's capacity to subscribers as a CapacityEvent on the event bus. Failures
 * are only logged, so no event is sent for them.
 */
package app.im.ui.activity;

import ak.event.CapacityEvent;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;
import java.util.Map;

/**
 * The group cloud drive's capacity as the server counts it, handed to the screen as CapacityEvent.
 */
class CapacityObserver extends BaseObserver<Map.Entry<Long, Long>> {
    private final GroupInfoActivity activity;

    CapacityObserver(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Map.Entry<Long, Long> capacity) {
        // The entry is passed on unchanged.
        EventBusUtils.sendEvent(new CapacityEvent(capacity));
    }

    @Override
    public void onError(Throwable e) {
        Logger.w("GroupInfoActivity", "capacity not known:" + e);
    }
}
