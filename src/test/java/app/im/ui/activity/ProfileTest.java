/*
 * Edits the logged-in user's profile and checks the screen, the local user record and the server.
 * The tests cover text fields, the account id, the region picker and the avatar upload. profile()
 * logs in and opens the profile screen, which every test drives through the start command. Each
 * value is polled until the screen shows it, because saves reach the server asynchronously.
 * showsPicture() samples the avatar's centre pixel to tell the uploaded picture from any other
 * drawable.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.sdk.manager.UserManager;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /**
     * Logs in as alice01 and returns the ProfileActivity that the start step opens.
     */
    private Activity profile() throws Exception {
        app.loginAs("alice01", "alice12345");
        return app.step("start app.im.ui.activity.ProfileActivity");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void editsWeChatNickWhatsAppAndAccountId() throws Exception {
        Activity profile = profile();
        app.step("click ll_akid");
        app.step("type mod_input bob01");
        app.step("click mod_confirm");
        app.until(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        // A taken account id is refused with a toast; the field is then tried again with a free
        // id.
        assertEquals("The account id bob01 is taken", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        app.step("click ll_akid");
        app.step("type mod_input alice02");
        app.step("click mod_confirm");
        app.until(() -> "alice02".equals(text(profile, R.id.tv_akid)));
        // The new account id must reach the server's record, not only the screen.
        assertEquals("alice02", StandInServer.start().data().user("alice").akeyId);
        assertEquals("alice_w", text(profile, R.id.tv_wechat_nick));
        app.step("click ll_wechat_nick");
        app.step("type mod_input alice_new");
        app.step("click mod_confirm");
        app.step("click ll_whatsapp");
        app.step("type mod_input +8613800000001");
        app.step("click mod_confirm");
        // Waits on the last field saved; the nickname saved before it is asserted afterwards.
        app.until(() -> "+8613800000001".equals(text(profile, R.id.tv_whatsapp)));
        assertEquals("alice_new", text(profile, R.id.tv_wechat_nick));
        assertEquals("+8613800000001", text(profile, R.id.tv_whatsapp));
        app.step("restart"); // logs in again with the new id
        app.until(() -> app.top() instanceof MainActivity);
        Activity again = app.step("start app.im.ui.activity.ProfileActivity");
        app.until(() -> "alice02".equals(text(again, R.id.tv_akid)));
        assertEquals("alice02", text(again, R.id.tv_akid));
    }

    @Test
    public void regionPickerStepsDownAndBack() throws Exception {
        Activity profile = profile();
        assertTrue(app.step("click layout_location") instanceof LocationProvinceActivity);
        app.step("click item_text Guangdong");
        app.step("click item_text Shenzhen");
        app.step("back");
        // Back from the district list returns to the city list in the same screen, so the picker
        // is stepped back one level rather than closed.
        assertTrue(app.top().findViewById(R.id.citis_list).isShown());
        app.step("click item_text Shenzhen");
        app.step("click item_text Futian");
        app.step("click tv_address_confirm");
        // The location shows the province and the district; the city is left out.
        app.until(() -> "Guangdong Futian".equals(text(profile, R.id.tv_location)));
        assertEquals("Guangdong Futian", text(profile, R.id.tv_location));
        app.step("click layout_location");
        // Opening the picker and backing out returns to the profile.
        assertTrue(app.step("back") instanceof ProfileActivity);
    }

    /** Whether the avatar shown is the picture (0x336699, near enough after JPEG), not the default. */
    private static boolean showsPicture(Activity a) {
        android.graphics.drawable.Drawable d = a.<android.widget.ImageView>findViewById(R.id.user_avatar_img).getDrawable();
        // Any drawable other than a bitmap counts as not the picture.
        if (!(d instanceof android.graphics.drawable.BitmapDrawable)) return false;
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Only red and blue are checked, each within 8 of the fill colour. For example, a pixel of
        // (0x30, 0x66, 0x9C) passes, since |0x30−0x33| = 3 and |0x9C−0x99| = 3.
        return Math.abs(android.graphics.Color.red(c) - 0x33) < 8 && Math.abs(android.graphics.Color.blue(c) - 0x99) < 8;
    }

    @Test
    public void uploadsAvatarOriginalAndThumbnail() throws Exception {
        Activity profile = profile();
        File picture = File.createTempFile("avatar", ".png");
        // A 300×200 opaque bitmap of a single colour, saved as lossless PNG, so the uploaded
        // original can be compared byte for byte.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        app.step("click ll_avatar");
        // Tapping the avatar must send a GET_CONTENT intent out of the app; app.outside records
        // intents that leave the app.
        assertEquals(Intent.ACTION_GET_CONTENT, app.outside.get(0).getAction());
        app.step("pick " + picture.getPath());
        // Waits until the user record has a thumbnail and the avatar view's tag equals it, which
        // shows that the view was bound to the new thumbnail.
        app.until(() -> !ak.im.utils.ResourceUtils.empty(UserManager.getInstance().getUserMe().getHeadImgThumb())
                && UserManager.getInstance().getUserMe().getHeadImgThumb().equals(profile.findViewById(R.id.user_avatar_img).getTag()));
        String thumb = UserManager.getInstance().getUserMe().getHeadImgThumb();
        String original = UserManager.getInstance().getUserMe().getHeadImgOrignal();
        assertEquals(thumb, profile.findViewById(R.id.user_avatar_img).getTag());
        // The server keeps the original under the last path segment of its URL. Its bytes must
        // equal the PNG file exactly, so the original is uploaded unchanged.
        byte[] kept = StandInServer.start().contacts().file(original.substring(original.lastIndexOf('/') + 1));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(picture.toPath()), kept));
        assertEquals(thumb, StandInServer.start().contacts().profile("alice").headImgThumb);
        Activity again = app.step("start app.im.ui.activity.ProfileActivity");
        app.until(() -> showsPicture(again));
        assertTrue(showsPicture(again));
        app.step("start app.im.ui.activity.UserInfoActivity aim_user=alice@im.example");
        assertTrue(app.step("click user_avatar_img") instanceof ImageActivity);
        // Opening the avatar from the user-info screen must show the original, not the thumbnail.
        assertEquals(original, app.top().getIntent().getStringExtra("image_uri"));
    }
}
