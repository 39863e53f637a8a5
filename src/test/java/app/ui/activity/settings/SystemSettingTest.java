/*
 * Robolectric test of the keep-running switch on the system settings screen. Clicking the switch
 * must send the system's request to ignore battery optimizations. Once the PowerManager shadow
 * reports the app as exempt and the boot permission is granted, returning to the screen must show
 * the switch on, with exactly one persisted job pending.
 */
package app.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.R;
import ak.im.StartCommand;
import ak.view.AKSwitchBtn;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    @Test
    public void keepRunningAsksTheSystemAndOnceExemptSchedulesTheConnectivityJob() throws Exception {
        app.loginAs("alice01", "alice12345");
        Activity system = app.step("start app.ui.activity.settings.SystemSettingActivity");
        AKSwitchBtn keepRun = system.findViewById(R.id.sb_keep_run);
        assertFalse(keepRun.isChecked());
        app.step("click sb_keep_run");
        // Only the last recorded intent is checked, so any earlier entries in app.outside do not
        // matter.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, app.outside.get(app.outside.size() - 1).getAction());
        // the person allows it on the system's screen
        shadowOf((PowerManager) system.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(system.getPackageName(), true);
        // Android lets a job be persisted across reboots only when the app holds
        // RECEIVE_BOOT_COMPLETED, and the job is asserted to be persisted below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        // Opening FontSizeActivity and coming back resumes the settings screen; after that resume,
        // the switch and the job must reflect the exemption.
        assertTrue(app.step("click font_size") instanceof FontSizeActivity);
        assertEquals(system, app.step("back"));
        assertTrue(keepRun.isChecked());
        JobScheduler jobs = (JobScheduler) system.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, jobs.getAllPendingJobs().size());
        assertTrue(jobs.getAllPendingJobs().get(0).isPersisted());
    }
}
