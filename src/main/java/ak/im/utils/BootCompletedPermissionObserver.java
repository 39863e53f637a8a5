/*
 * Takes the boot-permission result and schedules the periodic connectivity job, persisting it
 * across reboots only when the result is true; the outcome is only logged.
 */
package ak.im.utils;

import ak.im.service.ConnectivityJobService;
import ak.rx.BaseObserver;
import app.im.ui.activity.IBaseActivity;

import android.app.job.JobInfo;
import android.content.ComponentName;

/**
 * Schedules the job that keeps the connection up whenever a network is there; it survives a
 * reboot only when the boot permission was granted.
 */
class BootCompletedPermissionObserver extends BaseObserver<Boolean> {
    private final IBaseActivity baseActivity;

    BootCompletedPermissionObserver(IBaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onNext(Boolean granted) {
        // A fixed job id means scheduling again replaces the earlier job with that id. The
        // 15-minute period (900000 ms) is the shortest JobScheduler allows. Persisting needs the
        // boot-completed permission, so the granted flag drives it.
        JobInfo job = new JobInfo.Builder(ChatUtils.getConnectivityJobId(),
                new ComponentName(baseActivity.getContext(), ConnectivityJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(15 * 60 * 1000L)
                .setPersisted(granted)
                .build();
        // schedule answers RESULT_SUCCESS or RESULT_FAILURE, and either way only the log records
        // it.
        int result = ChatUtils.connectivityJobScheduler.schedule(job);
        Logger.i("BootCompletedPermissionObserver", "connectivity job scheduled:" + result + ", after boot:" + granted);
    }
}
