/*
 * Runs as a scheduled job whose whole work is one check and, when it passes, an AutoLoginEvent
 * tagged with its source, leaving the login itself to the event's listeners.
 */
package ak.im.service;

import ak.event.AutoLoginEvent;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ConnectionManager;
import ak.im.utils.EventBusUtils;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.text.TextUtils;

/**
 * The job that keeps the app running in the background: when a network is there and the account
 * is stored but not connected, it asks for a login.
 */
public class ConnectivityJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        if (!ConnectionManager.getInstance().isEffective() && !TextUtils.isEmpty(AppConfigManager.getInstance().getPassword())) {
            EventBusUtils.sendEvent(new AutoLoginEvent("auto_login_by_job"));
        }
        // False tells the system the work is finished on return, so jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a job stopped early isn't rescheduled.
        return false;
    }
}
