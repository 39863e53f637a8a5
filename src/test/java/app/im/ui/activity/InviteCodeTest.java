/*
 * Drives the app through server choice and login to the invite-code screen, then reads the QR
 * bitmap back with ZXing to check what it encodes. The decoded text must be the publish URL
 * followed by a Base64 QRCodeShareInfo protobuf; shareInfo splits and parses it. The tests then
 * compare the share user, discover host and expiry with what the screen's labels show. The server
 * id given to inviteCode picks the behaviour under test: 10001 answers normally, 10002 refuses the
 * publish URL and 10003 has a publish URL with a query.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.utils.FileUtils;
import app.comm.Md5Util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import standin.server.StandInServer;

/**
 * Native graphics mode makes the bitmaps hold real pixels, so QRCodeReader has something it can
 * decode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteCodeTest {
    /**
     * The share info starts right after "shareinfo=", so shareInfo cuts the code at this prefix's
     * length.
     */
    private static final String PUBLISHED = "https://download.example/akey/demo?shareinfo=";
    /**
     * Expiries are epoch milliseconds, so a span of minutes is multiplied by this value.
     */
    private static final long MINUTE = 60_000;
    /**
     * JUnit makes a new instance for each test, so each test gets its own StartCommand, which
     * close() shuts down afterwards.
     */
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /** Alice logged in on the server; her invite code screen once its code shows. */
    private Activity inviteCode(String server) throws Exception {
        app.launch();
        // Two swipes reach the third guide page, the only one where start_use_btn is visible, so
        // the click after them can land.
        for (String step : new String[]{"swipe guide_pager left", "swipe guide_pager left", "click start_use_btn",
                "click tv_server", "type input " + server, "click ensureSearch"}) {
            app.step(step);
        }
        // The server search answers asynchronously; selectServerTV shows only once a server has
        // been found.
        app.until(() -> app.top().findViewById(R.id.selectServerTV).isShown());
        app.step("click selectServerTV");
        app.login("alice01", "alice12345");
        app.until(() -> app.top() instanceof MainActivity);
        // The invite screen is started directly by class name rather than reached through the
        // menus.
        Activity screen = app.step("start app.im.ui.activity.InviteCodeActivity");
        // Server 10002 never yields a code, so waiting here would never end; its test checks for
        // the missing code itself.
        if (!server.equals("10002")) app.until(() -> code(screen) != null);
        return screen;
    }

    /** What the QR code on the screen says; null while there is none. */
    private static String code(Activity screen) {
        ImageView image = screen.findViewById(R.id.qr_code_img);
        // While the image holds no bitmap yet, the answer is null, which the wait loops treat as
        // "not ready".
        if (!(image.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The array holds width times height pixels, and the row stride passed to getPixels is the
        // width, so the rows pack without gaps.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // A bitmap that is present but does not decode fails the test, so a null answer only
            // ever means there was no bitmap.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Akeychat.QRCodeShareInfo shareInfo(String code) throws Exception {
        return shareInfo(code, PUBLISHED);
    }

    private static Akeychat.QRCodeShareInfo shareInfo(String code, String published) throws Exception {
        // The whole code is the assertion message, so a wrong prefix shows the full text in the
        // failure.
        assertTrue(code, code.startsWith(published));
        // The prefix is cut off, the rest is decoded as standard Base64, and the bytes are parsed
        // as a QRCodeShareInfo message.
        return Akeychat.QRCodeShareInfo.parseFrom(Base64.getDecoder().decode(code.substring(published.length())));
    }

    private static String label(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_invite_code_expired_time)).getText().toString();
    }

    private static String until(long time) {
        // The US locale and default time zone, at minute precision, give the same text the
        // screen's label must show.
        return "Valid until " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    @Test
    public void showsAliceHerHintAndACodeValidForHalfAnHour() throws Exception {
        // The time is taken before the screen opens, so a half-hour expiry must fall between
        // before plus 30 minutes and now plus 30 minutes.
        long before = System.currentTimeMillis();
        Activity screen = inviteCode("10001");
        assertEquals("Alice", ((TextView) screen.findViewById(R.id.nick_name_txt)).getText().toString());
        assertTrue(screen.findViewById(R.id.avatar_img).isShown());
        assertTrue(((TextView) screen.findViewById(R.id.tv_invite_code_suggest)).getText().toString().startsWith("Alice invites you to "));
        Akeychat.QRCodeShareInfo info = shareInfo(code(screen));
        assertEquals("alice@im.example", info.getShareuser());
        assertEquals(EnterpriseManager.getInstance().getCurrentEnterpriseInfo().discoverHost, info.getDiscoverhost());
        assertTrue(info.getExpiredtime() >= before + 30 * MINUTE && info.getExpiredtime() <= System.currentTimeMillis() + 30 * MINUTE);
        assertEquals(until(info.getExpiredtime()), label(screen));
    }

    @Test
    public void theWheelsSetANewExpiryOrForeverAndCancelKeepsTheCode() throws Exception {
        Activity screen = inviteCode("10001");
        app.step("click iv_set_time");
        app.step("click w1"); // 1 day, 0 hours, 30 minutes
        long before = System.currentTimeMillis();
        app.step("click tv_ensure");
        // (24 * 60 + 30) minutes is 1470 minutes. The earlier half-hour code can never reach
        // before plus 1470 minutes, so the wait ends only once the new code is drawn.
        app.until(() -> shareInfoQuietly(screen) >= before + (24 * 60 + 30) * MINUTE);
        long expiry = shareInfo(code(screen)).getExpiredtime();
        assertTrue(expiry <= System.currentTimeMillis() + (24 * 60 + 30) * MINUTE);
        assertEquals(until(expiry), label(screen));

        app.step("click iv_set_time");
        app.step("click w1");
        app.step("click tv_cancel");
        // Cancel after moving the wheel must leave the previous code, with the same expiry, in
        // place.
        assertEquals(expiry, shareInfo(code(screen)).getExpiredtime());

        app.step("click iv_set_time");
        // The view is taken from the newest dialog and clicked directly, so the 31 clicks skip the
        // step machinery.
        android.view.View days = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.w1);
        for (int i = 0; i < 31; i++) days.performClick(); // the last day entry: forever
        app.step("click tv_ensure");
        // A forever code carries expiry -1. shareInfoQuietly gives 0, not -1, while no code shows,
        // so the wait cannot end early.
        app.until(() -> shareInfoQuietly(screen) == -1);
        assertEquals(-1, shareInfo(code(screen)).getExpiredtime());
        assertEquals("Valid until forever", label(screen));
    }

    private static long shareInfoQuietly(Activity screen) {
        try {
            // With no bitmap shown, code() is null and startsWith throws a NullPointerException,
            // which is caught here and turned into 0.
            return shareInfo(code(screen)).getExpiredtime();
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void saveKeepsTheCardUnderTheNamesMd5AndTheTime() throws Exception {
        inviteCode("10001");
        app.step("click btn_save");
        File[] saved = new File(FileUtils.getSaveAttachImagePath()).listFiles();
        // Exactly one file is expected, so the save directory must start empty for each test.
        assertEquals(1, saved.length);
        // The name is the MD5 of "alice", then "-invitecode-", then four digits and five more
        // dash-separated pairs of digits, then ".png".
        assertTrue(saved[0].getName(), saved[0].getName().matches(Md5Util.MD5Encode("alice") + "-invitecode-\\d{4}(-\\d\\d){5}\\.png"));
        assertTrue(saved[0].length() > 0);
        // The toast may come later than the click, so the test waits for it first and then asserts
        // it, giving a plain assertion failure.
        app.until(() -> ShadowToast.showedToast("QR code saved in " + saved[0].getPath()));
        assertTrue(ShadowToast.showedToast("QR code saved in " + saved[0].getPath()));
    }

    @Test
    public void shareHandsTheCardToOtherApps() throws Exception {
        inviteCode("10001");
        app.step("click btn_share");
        // app.outside collects the intents the app sends out, and the last one is the one the
        // share click sent.
        Intent chooser = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, which carries the PNG type and the image stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void aRefusedPublishUrlGivesNoCode() throws Exception {
        Activity screen = inviteCode("10002");
        app.until(() -> ShadowToast.showedToast("The server could not do it, please try again later"));
        assertTrue(ShadowToast.showedToast("The server could not do it, please try again later"));
        // null here means the image never got a bitmap after the server's refusal.
        assertNull(code(screen));
    }

    @Test
    public void aPublishUrlWithAQueryTakesTheShareInfoAfterAnAmpersand() throws Exception {
        Activity screen = inviteCode("10003");
        // With a query already in the URL, the share info is added after an ampersand instead of a
        // question mark.
        assertEquals("alice@im.example", shareInfo(code(screen), "https://download.example/get?app=akey&os=android&shareinfo=").getShareuser());
        // a query of one parameter too
        StandInServer.start().data().enterprise("10003").publishUrl = "https://download.example/get?app=akey";
        app.step("back");
        Activity again = app.step("start app.im.ui.activity.InviteCodeActivity");
        app.until(() -> code(again) != null);
        assertEquals("alice@im.example", shareInfo(code(again), "https://download.example/get?app=akey&shareinfo=").getShareuser());
    }
}
