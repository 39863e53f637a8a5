/*
 * Drives the main screen's menu through the app's start command, one entry at a time, and checks
 * which screen each entry opens. Every test logs in first and then uses the menu helper. That
 * helper expects the main screen to be on top, so each step hands control back to it with "back".
 * The Scan tests pass the scan result through the qrcode system property. One test decodes the
 * group's own QR dialog and feeds that text back into Scan. The property is JVM-wide, so close()
 * clears it.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import app.ui.activity.settings.SettingsActivity;
import app.ui.activity.settings.SystemSettingActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's menu: each entry opens its screen; Scan and New application go on with their results. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * A fresh start command per test instance; close() shuts it after every test so no login or
     * screen carries over.
     */
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        // Cleared both before and after app.close(), so no scan value is left behind whatever
        // closing does.
        System.clearProperty("qrcode");
        app.close();
        System.clearProperty("qrcode");
    }

    /**
     * Opens the main menu, then clicks the row whose menu_item_text matches the entry, and returns
     * the activity that click leaves on top. It expects the main screen, with its main_menu view,
     * to be showing.
     */
    private Activity menu(String entry) throws Exception {
        app.step("click main_menu");
        return app.step("click menu_item_text " + entry);
    }

    @Test
    public void afterLoginTheBackgroundAskOpensSystemSettingsAndTheMenuOpensEachScreen() throws Exception {
        app.loginAs("alice01", "alice12345");
        // Logging in raises a dialog, and its title is read from the most recent dialog
        // Robolectric recorded.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals("Run in the background", title.getText().toString());
        assertTrue(app.step("click dialog_positive") instanceof SystemSettingActivity);
        app.step("back");
        String[] entries = {"Settings", "My profile", "Invite code", "Add friends", "Search", "Organization",
                "Public groups", "Cloud drive", "Red packets", "CA certificates"};
        // Parallel to entries: the menu row entries[i] must open screens[i], so both arrays have
        // to stay the same length and order.
        Class<?>[] screens = {SettingsActivity.class, ProfileActivity.class, InviteCodeActivity.class, AddUserActivity.class,
                SearchActivity.class, OrgSelectActivity.class, PublicGroupListActivity.class, MiyunClassifyActivity.class,
                FortuneDetailActivity.class, CertManageActivity.class};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(screens[i], menu(entries[i]).getClass());
            // Each screen must return straight to MainActivity, because the next menu() call needs
            // main_menu on top.
            assertTrue(app.step("back") instanceof MainActivity);
        }
    }

    /** What the QR code in the latest dialog says. */
    private static String code(View view) throws Exception {
        // Depth-first search of the view tree: the first ImageView holding a BitmapDrawable is
        // decoded and ends the search. If that bitmap is not a readable QR code, QRCodeReader
        // throws rather than moving on to later views.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            // Copies the bitmap into packed ARGB ints, row by row (stride = width), which is the
            // layout RGBLuminanceSource takes.
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        }
        // The instanceof check sits in the loop condition, so a leaf view that is not a decodable
        // ImageView skips the loop and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String code = code(((ViewGroup) view).getChildAt(i));
            if (code != null) return code;
        }
        return null;
    }

    /** A contact's code opens the chat, a stranger's the profile; Team's own code (its group info's) opens Team. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScannedCodeOpensTheContactsOrTheGroupsChat() throws Exception {
        app.loginAs("alice01", "alice12345");
        // The camera permission is granted before Scan, so the scan screen can open without a
        // permission prompt.
        app.step("grant CAMERA");
        // JSON for a user who is already a contact, so the scan must land in ChatActivity rather
        // than in the profile.
        System.setProperty("qrcode", "{\"type\":\"userinfo\",\"name\":\"bob\",\"info\":\"bob01\"}");
        menu("Scan");
        // Polls until ChatActivity is on top and returns that activity; the instanceof assert
        // below fails if the wait ended on some other screen.
        Activity chat = app.until(() -> app.top() instanceof ChatActivity);
        assertTrue(chat instanceof ChatActivity);
        assertEquals("bob@im.example", chat.getIntent().getStringExtra("aim_user"));
        app.step("back");
        System.setProperty("qrcode", "{\"type\":\"userinfo\",\"name\":\"dave\",\"info\":\"dave01\"}");
        menu("Scan");
        Activity profile = app.until(() -> app.top() instanceof UserInfoActivity);
        assertEquals("dave@im.example", profile.getIntent().getStringExtra("aim_user"));
        app.step("back");
        // The group entry carries an empty info, unlike the user entries.
        System.setProperty("qrcode", "{\"type\":\"groupinfo\",\"name\":\"team\",\"info\":\"\"}");
        menu("Scan");
        app.until(() -> app.top() instanceof GroupChatActivity);
        app.step("click tv_title");
        app.step("click qr_code");
        // The text decoded from the group's own QR dialog becomes the next scan result, so the
        // final Scan uses a code the app generated itself.
        System.setProperty("qrcode", code(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        app.step("back");
        // Two backs must leave MainActivity on top before the menu is used again.
        assertTrue(app.step("back") instanceof MainActivity);
        menu("Scan");
        Activity group = app.until(() -> app.top() instanceof GroupChatActivity);
        assertEquals("team@chat.im.example", group.getIntent().getStringExtra("aim_group"));
    }

    @Test
    public void aNewApplicationGoesOnToTheChosenWorkflowsForm() throws Exception {
        app.loginAs("bob01", "bob12345");
        assertTrue(menu("New application") instanceof WorkflowSelectActivity);
        // Choosing the "Leave request" workflow must open the form with purpose "leave".
        Activity form = app.step("click item_text Leave request");
        assertTrue(form instanceof WorkflowApplyActivity);
        assertEquals("leave", form.getIntent().getStringExtra("purpose"));
    }
}
