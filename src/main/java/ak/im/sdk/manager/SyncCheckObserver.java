/*
 * Runs the manager's checkAllInfo on each tick of an Rx stream, but only when more than
 * checkInterval has passed since the last recorded check. When checkAllInfo returns 0, the current
 * time is stored as the new last-check time. Any other result keeps the old time, so the next tick
 * tries again.
 */
package ak.im.sdk.manager;

import ak.im.utils.DateUtil;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;

class SyncCheckObserver extends BaseObserver<Long> {

    final SyncManager manager;
    final long checkInterval;

    SyncCheckObserver(SyncManager manager, long checkInterval) {
        this.manager = manager;
        this.checkInterval = checkInterval;
    }

    @Override
    public void onComplete() {
        Logger.i(manager.TAG, "sync-check-complete");
    }

    @Override
    public void onNext(Long value) {
        Logger.i(manager.TAG, "start sync-data-check");
        long lastCheckTime = manager.getLastDataCheckTime();
        // The comparison is strict: with checkInterval 100, a last check 150 units ago runs the
        // check, while one exactly 100 units ago is skipped and logged.
        if (DateUtil.getRightTime() - lastCheckTime > checkInterval) {
            if (manager.checkAllInfo() == 0) {
                long ltt = manager.updateCheckTimeIntoDatabase(DateUtil.getRightTime());
                Logger.i(manager.TAG, "check data time update result:" + ltt);
            }
        } else {
            Logger.w(manager.TAG, "last check time:" + lastCheckTime + "(" + DateUtil.getMillon(lastCheckTime) + "),do not need check");
        }
    }
}
