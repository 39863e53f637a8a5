/*
 * Checks what happens when bob calls alice: invited stores a lock mode in the app's preferences,
 * logs alice in, waits until her conversations appear, clears the notifications left over from
 * login, triggers the call and returns the one notification that results. The two tests compare
 * that notification, the top screen and the vibration pattern under lock mode 0 with the top
 * screen under lock mode 3.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.R;
import ak.im.StartCommand;
import app.ui.activity.settings.PasscodeActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallInviteTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /** alice, with that lock mode, gets bob's call invite; the notification of it. */
    private Notification invited(int lockMode) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the lock mode is already stored when the login below
        // starts.
        context.getSharedPreferences("ak_config", Context.MODE_PRIVATE).edit().putInt("lock_mode", lockMode).commit();
        app.loginForm();
        app.login("alice01", "alice12345");
        // the conversations (the first delivered messages) show: alice's session is up
        app.until(() -> app.top() instanceof MainActivity && ((RecyclerView) app.top().findViewById(R.id.mRVApprovalNotification)).getChildCount() > 0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll(); // bob's waiting messages were notified at login
        app.step("call bob alice");
        // After cancelAll the invite should be the only notification, so a count of one means it
        // has arrived and that index 0 is the invite.
        app.until(() -> shadowOf(nm).size() == 1);
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void bobsInviteIsNotifiedLocksAndRings() throws Exception {
        Notification invite = invited(0);
        assertEquals("Bob", invite.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("bob@im.example", shadowOf(invite.contentIntent).getSavedIntent().getStringExtra("aim_user"));
        // With lock mode 0 the passcode screen is on top once the invite comes in.
        assertTrue(app.top() instanceof PasscodeActivity);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // An Android vibration pattern starts with a wait and then alternates on and off times in
        // milliseconds: here there is no wait, then one-second buzzes separated by one-second
        // pauses.
        assertArrayEquals(new long[]{0, 1000, 1000, 1000, 1000, 1000}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void lockModeThreeShowsNoLock() throws Exception {
        invited(3);
        // Mode 3 leaves the main screen on top, with no passcode screen over it.
        assertTrue(app.top() instanceof MainActivity);
    }
}
