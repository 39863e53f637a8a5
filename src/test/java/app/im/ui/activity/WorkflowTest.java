/*
 * Drives bob's side of approvals: ApprovalDetailsActivity for expediting, WorkflowApplyActivity
 * for filling in and submitting a form, and WorkflowSelectActivity for choosing a workflow. The
 * helpers find a form row by its field_name label and read or change it: hint returns its shown
 * error, users its chosen users, pick adds users from AddressBookActivity and date turns the month
 * wheel of the date dialog. Results are then checked on the StandInServer: approvals by id through
 * WorkflowApi and messages held for a user through heldMessages. Every test logs in first through
 * bob, before any helper touches a form.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.module.MonthItem;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.contrarywind.view.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import standin.server.StandInServer;
import standin.server.WorkflowApi;

/** bob's side of approvals: expediting, filing a request on a workflow's form, choosing a workflow. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    private Activity bob(String step) throws Exception {
        app.loginAs("bob01", "bob12345");
        // Returns the screen that the single step after login leads to.
        return app.step(step);
    }

    private static WorkflowApi.Approval approval(String id) {
        // Returns the server's own approval record, which tests both read and change in place.
        return StandInServer.start().workflows().approval(id);
    }

    private static boolean held(String user, String body) {
        // True if any message held for user has exactly this body.
        return StandInServer.start().heldMessages(user).stream().anyMatch(m -> body.equals(m.body));
    }

    /** The form's row of the field named name. */
    private static ViewGroup field(Activity form, String name) {
        // Rows are the direct children of form_container, each a ViewGroup with a field_name
        // label; an unknown name fails the test instead of returning null.
        LinearLayout rows = form.findViewById(R.id.form_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.field_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no field " + name);
    }

    private static String hint(Activity form, String name) {
        TextView hint = field(form, name).findViewById(R.id.field_hint);
        // A hidden hint reads as "", so "" means no error on that field.
        return hint.getVisibility() == View.VISIBLE ? hint.getText().toString() : "";
    }

    private static String users(Activity form, String name) {
        ViewGroup users = field(form, name).findViewById(R.id.field_users);
        StringBuilder names = new StringBuilder();
        // Each name is followed by ";": Alice and Carol give "Alice;Carol;", and no users give "".
        for (int i = 0; i < users.getChildCount(); i++) names.append(((TextView) users.getChildAt(i).findViewById(R.id.user_name)).getText()).append(';');
        return names.toString();
    }

    /** Picks users for the field from the address book. */
    private void pick(Activity form, String name, String... users) throws Exception {
        // The field's add button opens the address book; the names are clicked there and
        // btn_confirm sends them back to the form.
        field(form, name).findViewById(R.id.field_add).performClick();
        app.until(() -> app.top() instanceof AddressBookActivity);
        for (String user : users) app.step("click contact_name_txt " + user);
        app.step("click btn_confirm");
    }

    /** Picks a date for the field: the month wheel turned until the month (0-11) shows. */
    private void date(Activity form, String name, int month) throws Exception {
        field(form, name).findViewById(R.id.field_date).performClick();
        app.step("shot date");
        View pick = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Each click moves the month wheel on by one month, so the loop stops at the first item
        // whose 0-based month matches.
        WheelView months = pick.findViewById(R.id.w1);
        while (((MonthItem) months.getAdapter().getItem(months.getCurrentItem())).getMonth() != month) months.performClick();
        app.step("click tv_ensure");
    }

    @Test
    public void bobExpeditesAPendingApprovalButNotADecidedOne() throws Exception {
        bob("start app.im.ui.activity.ApprovalDetailsActivity workflow_id=w1 type=leave");
        // w1 is pending, so expediting succeeds and alice gets a held message naming bob and the
        // request.
        app.until(() -> app.top().findViewById(R.id.proposer_layout).isShown());
        app.step("click btn_expedite");
        assertEquals(app.top().getString(R.string.approval_expedite_done), ShadowToast.getTextOfLatestToast());
        assertTrue(held("alice", "Bob asks you to hurry: Leave request"));
        // w3 reads as pending only while the screen loads, so the expedite button is offered; it
        // is agreed again before the click, so the refusal comes from the server's current status,
        // not from what the screen loaded.
        approval("w3").status = "agreed";
        app.step("start app.im.ui.activity.ApprovalDetailsActivity workflow_id=w3 type=badge");
        approval("w3").status = "pending";
        app.until(() -> app.top().findViewById(R.id.proposer_layout).isShown());
        approval("w3").status = "agreed";
        app.step("click btn_expedite");
        assertEquals("This approval has already been decided", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bobFillsInALeaveRequestAndSubmitsIt() throws Exception {
        Activity form = bob("start app.im.ui.activity.WorkflowApplyActivity purpose=leave");
        View input = field(form, "Reason").findViewById(R.id.field_input);
        assertTrue(input.requestFocus());
        // With Reason focused and the keyboard up, a touch-down on the Start row has to hide the
        // keyboard.
        InputMethodManager keyboard = (InputMethodManager) form.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(input, 0);
        long now = SystemClock.uptimeMillis();
        // obtain takes downTime, eventTime, action, x, y and metaState: a single ACTION_DOWN at
        // (1, 1).
        field(form, "Start").dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // tv_title_right submits; a blank Reason gets the required message, then "ab" gets the
        // minimum-length one.
        app.step("click tv_title_right");
        assertEquals("Reason must be filled", hint(form, "Reason"));
        app.step("type field_input ab");
        app.step("click tv_title_right");
        assertEquals("Write at least 4 characters", hint(form, "Reason"));
        app.step("type field_input Family trip");

        field(form, "Start").findViewById(R.id.field_date).performClick();
        app.step("shot date");
        View pick = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        WheelView months = pick.findViewById(R.id.w1);
        WheelView days = pick.findViewById(R.id.w2);
        while (((MonthItem) months.getAdapter().getItem(months.getCurrentItem())).getMonth() != Calendar.JANUARY) months.performClick();
        // January shows 31 days; one click on gives February, whose day count must match
        // Calendar's maximum for that year, 28 or 29.
        assertEquals(31, days.getAdapter().getItemsCount());
        months.performClick();
        MonthItem february = (MonthItem) months.getAdapter().getItem(months.getCurrentItem());
        Calendar feb = Calendar.getInstance();
        feb.set(february.getYear(), Calendar.FEBRUARY, 1);
        assertEquals(feb.getActualMaximum(Calendar.DAY_OF_MONTH), days.getAdapter().getItemsCount());
        app.step("click tv_ensure");
        String start = ((TextView) field(form, "Start").findViewById(R.id.field_date)).getText().toString();
        // The chosen date shows as year-02-dd with the time 09:00; the text itself is the failure
        // message.
        assertTrue(start, start.matches(february.getYear() + "-02-\\d\\d 09:00"));
        pick(form, "Approver", "Alice");
        // An End in January comes before the February start, so submitting flags End; an End in
        // March then clears the hint.
        date(form, "End", Calendar.JANUARY);
        app.step("click tv_title_right");
        assertEquals("Start must come before End", hint(form, "End"));
        date(form, "End", Calendar.MARCH);

        pick(form, "CC", "Carol", "Alice");
        assertEquals("Alice;", users(form, "Approver"));
        // Alice in CC leaves Approver untouched, as each field keeps its own users.
        assertEquals("Carol;Alice;", users(form, "CC"));
        ((ViewGroup) field(form, "CC").findViewById(R.id.field_users)).getChildAt(1).findViewById(R.id.iv_delete).performClick();
        // Deleting the second CC entry removes only Alice.
        assertEquals("Carol;", users(form, "CC"));

        // Submitting opens the details screen; the new approval is w4 on the server, with cc carol
        // only and the reason under key "reason".
        Activity details = app.step("click tv_title_right");
        assertTrue(details instanceof ApprovalDetailsActivity);
        WorkflowApi.Approval w4 = approval("w4");
        assertEquals("alice", w4.approver);
        assertEquals(java.util.List.of("carol"), w4.cc);
        assertEquals("Family trip", w4.values.get("reason"));
        assertTrue(held("alice", "Bob asks for your approval: Leave request"));
        // The status text fills in after the screen opens, hence the wait.
        app.until(() -> ((TextView) details.findViewById(R.id.approval_status)).getText().toString().equals("Waiting for Alice"));
    }

    @Test
    public void aDocApprovalTakesPdfFilesWithTheApproversSignatureAreas() throws Exception {
        // The cast is needed to read the signature list from mPresenter.
        WorkflowApplyActivity form = (WorkflowApplyActivity) bob("start app.im.ui.activity.WorkflowApplyActivity purpose=contract");
        app.step("type field_input Supplier contract");
        pick(form, "Approver", "Alice");
        File dir = form.getCacheDir();
        File txt = new File(dir, "terms.txt");
        File pdf = new File(dir, "terms.pdf");
        Files.write(txt.toPath(), "terms".getBytes());
        // Two files in the app cache: a .txt one and a .pdf one that starts with the PDF header.
        Files.write(pdf.toPath(), "%PDF-1.4 terms".getBytes());
        field(form, "Files").findViewById(R.id.field_add).performClick();
        app.step("pick " + txt.getPath());
        // A file that is not a PDF is refused by toast.
        assertEquals(form.getString(R.string.must_be_pdf), ShadowToast.getTextOfLatestToast());
        field(form, "Files").findViewById(R.id.field_add).performClick();
        app.step("pick " + pdf.getPath());
        // The PDF gets one signature area, for the current approver alice.
        app.until(() -> form.mPresenter.getSignatures().size() == 1);
        assertEquals("alice", form.mPresenter.getSignatures().getJSONObject(0).getString("username"));
        ((ViewGroup) field(form, "Approver").findViewById(R.id.field_users)).getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // Removing the approver clears the signature areas, so the approver is picked again and
        // the PDF added again before submitting.
        assertTrue(form.mPresenter.getSignatures().isEmpty());
        pick(form, "Approver", "Alice");
        field(form, "Files").findViewById(R.id.field_add).performClick();
        app.step("pick " + pdf.getPath());
        app.until(() -> form.mPresenter.getSignatures().size() == 1);
        assertTrue(app.step("click tv_title_right") instanceof ApprovalDetailsActivity);
        assertEquals("terms.pdf", approval("w4").files.get(0).fileName);
        // signatorys is a JSON string on the server record, hence the substring check.
        assertTrue(approval("w4").signatorys.contains("\"username\":\"alice\""));
    }

    @Test
    public void removingOneApproverOfA61SuoRequestRemovesThemAll() throws Exception {
        Activity form = bob("start app.im.ui.activity.WorkflowApplyActivity purpose=badge");
        pick(form, "Approver", "Alice", "Carol");
        assertEquals("Alice;Carol;", users(form, "Approver"));
        ((ViewGroup) field(form, "Approver").findViewById(R.id.field_users)).getChildAt(1).findViewById(R.id.iv_delete).performClick();
        // For the badge purpose, deleting one approver clears every approver.
        assertEquals("", users(form, "Approver"));
    }

    @Test
    public void aWorkflowIsChosenFromItsModel() throws Exception {
        Activity select = bob("start app.im.ui.activity.WorkflowSelectActivity workflow_model_id=hr");
        app.step("click item_text Contract sign-off");
        // Choosing an item finishes the select screen with RESULT_OK and the chosen purpose in the
        // result intent.
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("contract", shadowOf(select).getResultIntent().getStringExtra("purpose"));
    }
}
