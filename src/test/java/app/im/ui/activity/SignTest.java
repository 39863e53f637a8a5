/*
 * Drives the app's group sign-in screens under Robolectric: the rank list, a member's sign-in
 * record with its calendar, and the owner's settings. start() logs a user in, switches secure mode
 * on and then opens the named screen, so every test begins there. The ranks and records come from
 * StandInServer's data. Parts of some tests replace the server's mucsignin handler with one that
 * fails, answers with built records or waits, to check how the screens handle errors, month limits
 * and a slow answer. Each check waits through app.until before it asserts.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import app.ui.activity.settings.PasscodeActivity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.IqError;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignTest {
    /**
     * JUnit creates a fresh instance per test method, so each test gets its own StartCommand,
     * which close() shuts down afterwards.
     */
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /** alice (owner of the group team) logged in with secure mode on, then the given screen started. */
    private Activity start(String screen) throws Exception {
        // Defaults to alice, the owner of team.
        return start("alice", screen);
    }

    private Activity start(String user, String screen) throws Exception {
        app.loginForm();
        app.login(user + "01", user + "12345");
        // Waits for the secure-mode button as well as the main screen, because that button is
        // clicked next.
        app.until(() -> app.top() instanceof MainActivity && app.top().findViewById(R.id.tv_secure_mode) != null);
        app.step("click tv_secure_mode");
        if (!(app.top() instanceof PasscodeActivity) || "open".equals(app.top().getIntent().getStringExtra("open_passcode"))) {
            // Digits 1 to 4 go into edittext1 to edittext4, which gives the passcode 1234 that the
            // repeat field is typed with.
            for (int i = 1; i <= 4; i++) {
                app.step("type edittext" + i + " " + i);
            }
            app.step("click confirm");
            app.step("type passcode_again 1234");
        }
        app.step("click confirm");
        return app.step("start app.im.ui.activity." + screen);
    }

    /** The rank list's rows: rank, name and count. */
    private static List<String> rows(Activity rank) {
        RecyclerView list = rank.findViewById(R.id.rank_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row reads as position, name and count, for example "1 Bob 4"; only attached
            // children are read.
            rows.add(text(row, R.id.rank_position) + " " + text(row, R.id.rank_name) + " " + text(row, R.id.rank_count));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void assertRows(Activity rank, String... expected) throws Exception {
        app.until(() -> rows(rank).equals(List.of(expected)));
        assertEquals(List.of(expected), rows(rank));
    }

    @Test
    public void theOwnerOpensSignInAndSeesBothRankingsAndAMembersRecord() throws Exception {
        Activity rank = start("SignRankListActivity aim_group=team@chat.im.example");
        // Sign-in is off for the group at first, so the closed view shows.
        assertEquals(View.VISIBLE, rank.findViewById(R.id.sign_close).getVisibility());
        // back from the settings unchanged: still off, nothing to list
        app.step("click to_open_sign");
        // Leaving the settings without saving keeps sign-in closed.
        assertTrue(app.step("back") instanceof SignRankListActivity);
        assertEquals(View.VISIBLE, rank.findViewById(R.id.sign_close).getVisibility());
        app.step("click to_open_sign");
        // Switching sign-in on and confirming returns to the rank list, which is now in its open
        // state.
        app.step("click sign_function_btn");
        app.step("click sureBtn");
        assertTrue(app.until(() -> app.top() instanceof SignRankListActivity) instanceof SignRankListActivity);
        assertEquals(View.VISIBLE, rank.findViewById(R.id.sign_open).getVisibility());
        // The first list ranks by continuous days; sign_cumulative switches to total counts, and
        // sign_rank reverses the order, so Carol's rank 1 ends up at the bottom.
        assertRows(rank, "1 Bob 4", "2 Alice 2", "3 Carol 1");
        app.step("click sign_cumulative");
        assertRows(rank, "1 Carol 5", "2 Bob 4", "3 Alice 3");
        app.step("click sign_rank");
        assertRows(rank, "3 Alice 3", "2 Bob 4", "1 Carol 5");
        Activity detail = app.step("click rank_name Bob");
        assertTrue(detail instanceof SignDetailActivity);
        // Bob's record shows 4 cumulative and 4 continuous, and the sign button is hidden on
        // another member's record.
        app.until(() -> text(detail.getWindow().getDecorView(), R.id.sign_cumulative).equals("4"));
        assertEquals("4", text(detail.getWindow().getDecorView(), R.id.sign_continu));
        assertEquals(View.GONE, detail.findViewById(R.id.signBtn).getVisibility());
        // the server answers the ranking with an error: the list's progress goes
        app.step("back");
        // From here on every mucsignin request fails with service-unavailable, and refreshing the
        // ranking still has to close its progress dialog.
        StandInServer.start().registerIq("mucsignin", (ns, user, type, req) -> {
            throw new IqError("service-unavailable", null, null);
        });
        app.step("click sign_continu");
        app.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signingInCountsTodayOnceAndTheMonthsStayWithinTheRecords() throws Exception {
        Activity detail = start("SignDetailActivity name=alice groupName=team");
        View screen = detail.getWindow().getDecorView();
        LocalDate today = LocalDate.now();
        // The records include yesterday and the day before, and thisMonth counts how many of those
        // two fall in the current month. On the 2nd, yesterday is the 1st and counts but the day
        // before does not, so thisMonth is 1; from the 3rd on it is 2.
        int thisMonth = (today.minusDays(1).getMonth() == today.getMonth() ? 1 : 0) + (today.minusDays(2).getMonth() == today.getMonth() ? 1 : 0);
        app.until(() -> text(screen, R.id.sign_cumulative).equals("3"));
        // Before signing in there are 3 records in all and a run of 2.
        assertEquals("2", text(screen, R.id.sign_continu));
        assertEquals(String.valueOf(thisMonth), text(screen, R.id.sign_current));
        // Signing in disables the button, adds one to all three counters and marks today's day in
        // brackets on the calendar.
        app.step("click signBtn");
        app.until(() -> !detail.findViewById(R.id.signBtn).isEnabled());
        assertEquals(detail.getString(R.string.group_sign_in_success), ShadowToast.getTextOfLatestToast());
        assertEquals("3 4 " + (thisMonth + 1), text(screen, R.id.sign_continu) + " " + text(screen, R.id.sign_cumulative) + " " + text(screen, R.id.sign_current));
        assertTrue(text(screen, R.id.calendarView).contains("[" + today.getDayOfMonth() + "]"));
        // A second sign-in on the same day is refused with a message.
        app.step("click signBtn");
        app.until(() -> "You have signed in today already".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("You have signed in today already", ShadowToast.getTextOfLatestToast());
        // back past the first record's month is refused, as is forward past this month
        LocalDate first = today.minusDays(40);
        for (int i = 0; i < 3; i++) {
            app.step("click calendar_last_month");
        }
        assertEquals(first.getYear() + "-" + String.format("%02d", first.getMonthValue()), text(screen, R.id.calendar_time_text));
        assertTrue(text(screen, R.id.calendarView).contains("[" + first.getDayOfMonth() + "]"));
        for (int i = 0; i < 3; i++) {
            app.step("click calendar_next_month");
        }
        assertEquals(today.getYear() + "-" + String.format("%02d", today.getMonthValue()), text(screen, R.id.calendar_time_text));

        // records newest first, one of them this month a year ago: this month counts this year's only,
        // and the months go back to the oldest
        long day = 86_400_000L;
        long now = System.currentTimeMillis();
        // The records are yesterday, 40 days ago and this date a year ago, sent newest first with
        // a total count of 3.
        Akeychat.MucSignInRecordResponse newestFirst = Akeychat.MucSignInRecordResponse.newBuilder()
                .setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0))
                .addRecord(Akeychat.MucSignInUserRecord.newBuilder().setSigninTime(now - day))
                .addRecord(Akeychat.MucSignInUserRecord.newBuilder().setSigninTime(now - 40 * day))
                .addRecord(Akeychat.MucSignInUserRecord.newBuilder().setSigninTime(ZonedDateTime.now().minusYears(1).toInstant().toEpochMilli()))
                .setAllSigninCount(3).build();
        StandInServer.start().registerIq("mucsignin", (ns, user, type, req) -> newestFirst.toByteArray());
        View again = app.step("start app.im.ui.activity.SignDetailActivity name=alice groupName=team").getWindow().getDecorView();
        app.until(() -> text(again, R.id.sign_cumulative).equals("3"));
        // Only yesterday can fall in this month: the year-old record shares the month but not the
        // year, and 40 days back is always in an earlier month.
        assertEquals(today.minusDays(1).getMonth() == today.getMonth() ? "1" : "0", text(again, R.id.sign_current));
        app.step("click calendar_last_month");
        app.step("click calendar_last_month");
        // Going two months back is allowed because the oldest record is a year old.
        LocalDate back = today.minusMonths(2);
        assertEquals(back.getYear() + "-" + String.format("%02d", back.getMonthValue()), text(again, R.id.calendar_time_text));

        // the server answers with errors: the record's progress goes, and signing in says it failed
        StandInServer.start().registerIq("mucsignin", (ns, user, type, req) -> {
            throw new IqError("service-unavailable", null, null);
        });
        // With every request failing, opening the record still closes its progress dialog, and
        // signing in shows the failure toast.
        Activity failing = app.step("start app.im.ui.activity.SignDetailActivity name=alice groupName=team");
        app.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        app.step("click signBtn");
        app.until(() -> failing.getString(R.string.group_sign_in_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failing.getString(R.string.group_sign_in_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAreSavedAndResetClearsTheRecords() throws Exception {
        Activity settings = start("SignSettingActivity aim_group=team");
        app.step("click sign_function_btn");
        app.step("click sign_public_btn");
        app.step("click sign_auto_btn");
        // The message is limited to 20 characters: the longer text is cut to "Good morning,
        // everyo" and a toast explains the limit.
        app.step("type sign_password_edit Good morning, everyone in the team");
        assertEquals(settings.getString(R.string.sign_setting_message), ShadowToast.getTextOfLatestToast());
        assertEquals("Good morning, everyo", text(settings.getWindow().getDecorView(), R.id.sign_password_edit));
        // Typing nothing empties the field; the assertions below expect the message then saved to
        // be the setting_sign_three string.
        app.step("type sign_password_edit");
        app.step("click sureBtn");
        // Saving closes the settings once the server accepts, and the server then holds sign-in
        // switched on, public and automatic.
        app.until(() -> settings.isFinishing());
        assertEquals(settings.getString(R.string.setting_sign_success), ShadowToast.getTextOfLatestToast());
        Akeychat.MucRoomSetPropertiesRequest saved = StandInServer.start().data().group("team").properties;
        assertTrue(saved.getSignInSwitch() && saved.getSignInPublic() && saved.getSignInAuto());
        assertEquals(settings.getString(R.string.setting_sign_three), saved.getSignInMessage());

        app.step("start app.im.ui.activity.SignSettingActivity aim_group=team");
        app.step("click sign_repeat_btn");
        // Confirming the dialog resets the records and reports success.
        app.step("click dialog_positive");
        app.until(() -> settings.getString(R.string.reset_sign_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(settings.getString(R.string.reset_sign_success), ShadowToast.getTextOfLatestToast());

        // a slow server: the confirm returns at once, its answer shows when it comes
        CountDownLatch answer = new CountDownLatch(1);
        // The handler blocks on the latch for up to 20 seconds, and both clicks run before the
        // latch is released, so the confirm must not wait for the answer. The answer carries a
        // non-zero return code, and its description is what the toast shows.
        StandInServer.start().registerIq("mucsignin", (ns, user, type, req) -> {
            answer.await(20, TimeUnit.SECONDS);
            return Akeychat.MucSignInResetResponse.newBuilder().setResult(Akeychat.OpBaseResult.newBuilder()
                    .setReturnCode(1).setDescription("Try again later")).build().toByteArray();
        });
        app.step("click sign_repeat_btn");
        app.step("click dialog_positive");
        answer.countDown();
        app.until(() -> "Try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberWhoIsNotTheOwnerGetsTheServersRefusal() throws Exception {
        // carol is a member of team but not its owner: the server refuses both the reset and the
        // save, each refusal text is shown, and the settings stay open.
        Activity settings = start("carol", "SignSettingActivity aim_group=team");
        app.step("click sign_repeat_btn");
        app.step("click dialog_positive");
        app.until(() -> "Only the group's owner may clear its sign-in records".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Only the group's owner may clear its sign-in records", ShadowToast.getTextOfLatestToast());
        app.step("click sureBtn");
        app.until(() -> "carol may not change team".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("carol may not change team", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }
}
