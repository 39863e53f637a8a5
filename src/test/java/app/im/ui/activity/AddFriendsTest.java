/*
 * Drives the add-friend screens end to end through StartCommand. Each test fills the static
 * phoneBook, registers PhoneBook as the contacts provider, grants READ_CONTACTS and logs in. It
 * then steps through activities by view id and waits with until for asynchronous results. close
 * empties the phone book after every test, because the list is static and would otherwise carry
 * entries into the next test.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddFriendsTest {
    private final StartCommand app = new StartCommand();
    /** The phone's contacts: name, number. */
    static final List<String[]> phoneBook = new ArrayList<>();

    /** The phone's contacts provider, as far as the app reads it. */
    public static class PhoneBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with one row per entry, ignoring URI, selection, arguments and
         * order. Each requested column gets the number if it is the phone NUMBER column and the
         * name otherwise, so ("Bob Home", "138 0000 0002") gives the name under any name column
         * and the spaced number under NUMBER.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Needs a non-null projection, since both the cursor's columns and each row are sized
            // from it.
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] p : phoneBook) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? p[1] : p[0];
                }
                c.addRow(row);
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void close() {
        app.close();
        phoneBook.clear();
    }

    /**
     * Takes alternating name and number arguments; the contacts are in place and readable before
     * the login runs.
     */
    private void loggedIn(String... nameAndNumber) throws Exception {
        for (int i = 0; i < nameAndNumber.length; i += 2) phoneBook.add(new String[]{nameAndNumber[i], nameAndNumber[i + 1]});
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        app.loginAs("alice01", "alice12345");
    }

    /**
     * A row that has a content_title view contributes that text, and any other row contributes its
     * tv_1 text, so one list of strings covers both kinds of row.
     */
    private static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.phone_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.content_title);
            rows.add(title != null ? title.getText().toString()
                    : ((TextView) list.getChildAt(i).findViewById(R.id.tv_1)).getText().toString());
        }
        return rows;
    }

    /**
     * Reads each direct child of the given ViewGroup as a TextView, which suits lists of plain
     * text items such as a profile's labels and departments.
     */
    private static List<String> texts(android.view.View list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((android.view.ViewGroup) list).getChildCount(); i++) {
            texts.add(((TextView) ((android.view.ViewGroup) list).getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void registeredPhoneContactsAreListedWithAdd() throws Exception {
        loggedIn("Dave Mobile", "13800000004", "Bob Home", "138 0000 0002", "Someone", "13900000000");
        app.step("start app.im.ui.activity.AddUserActivity");
        Activity add = app.step("click ll_phone_contacts");
        app.until(() -> !rows(add).isEmpty());
        // Of the three phone entries, Dave is offered for adding, Bob appears under Added, and
        // "Someone" is not listed at all.
        assertEquals(List.of("1 contacts to add", "Dave", "Added", "Bob"), rows(add));
        assertTrue(app.step("click request_btn") instanceof TipsInputActivity);
        app.step("type tips_input I am Alice");
        app.step("click btn_send_request");
        // Waits for both the toast and the pending request on the server, since sending happens
        // asynchronously.
        app.until(() -> ShadowToast.getTextOfLatestToast() != null && UserInfoTest.pending("alice", "dave"));
        assertEquals("Friend request sent", ShadowToast.getTextOfLatestToast());
        assertTrue(UserInfoTest.pending("alice", "dave"));
        // the profile of a contact the phone knows: its name there, the labels and departments the server gives
        Activity bob = app.step("start app.im.ui.activity.UserInfoActivity aim_user=bob@im.example");
        // The number is shown with its spaces removed ("138 0000 0002" becomes "13800000002"),
        // followed in brackets by the name the phone book holds for it.
        assertEquals("13800000002 (Bob Home)", ((TextView) bob.findViewById(R.id.user_cellphone_txt)).getText().toString());
        assertEquals(List.of("Tennis"), texts(bob.findViewById(R.id.rv_labels)));
        assertEquals(List.of("Head office-Sales", "Head office-Sales-Sales East"), texts(bob.findViewById(R.id.rv_user_org_dep)));
    }

    @Test
    public void noRegisteredContactGivesTheAlert() throws Exception {
        loggedIn("Someone", "13900000000");
        app.step("start app.im.ui.activity.AddPhoneActivity");
        // With no phone entry matching a user, the page opens an alert asynchronously, so the test
        // polls for a showing dialog.
        app.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        app.step("click dialog_positive");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        app.step("type search_input 13800000005");
        Activity search = app.step("click tv_search_phone");
        assertTrue(search instanceof SearchActivity);
        app.until(() -> ((ListView) search.findViewById(R.id.search_list)).getChildCount() == 1);
        // Searching by number finds a user who is not in the phone book; the row shows the name,
        // two spaces, then the user id.
        assertEquals("Erin  erin01", ((TextView) ((ListView) search.findViewById(R.id.search_list)).getChildAt(0)).getText().toString());
    }

    @Test
    public void searchByIdOpensTheProfile() throws Exception {
        loggedIn();
        app.step("start app.im.ui.activity.AddUserActivity");
        app.step("type add_user_input dave01");
        Activity search = app.step("click btn_add_search");
        app.until(() -> ((ListView) search.findViewById(R.id.search_list)).getChildCount() == 1);
        assertTrue(app.step("click item_text Dave  dave01") instanceof UserInfoActivity);
        // The profile receives the chosen user's full address in the aim_user extra.
        assertEquals("dave@im.example", app.top().getIntent().getStringExtra("aim_user"));
    }
}
