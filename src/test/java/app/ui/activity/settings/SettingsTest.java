package app.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ConnectionManager;
import ak.im.utils.FileUtils;
import app.im.ui.activity.AKeyLauncherActivity;
import app.im.ui.activity.ChatActivity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /** alice logged in, on the settings screen. */
    private Activity settings() throws Exception {
        app.loginAs("alice01", "alice12345");
        return app.step("start app.ui.activity.settings.SettingsActivity");
    }

    /**
     * Reads a TextView from the most recent dialog, but only while that dialog is showing. A
     * closed or absent dialog gives null, which lets until() wait for a dialog to appear.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
    }

    @Test
    public void theMenuOpensEachEntry() throws Exception {
        settings();
        // entries and screens are parallel arrays, so index i pairs a menu item with the activity
        // class it must open; the feedback entry is expected to open ChatActivity.
        String[] entries = {"security_setting_txt", "privacy_setting_txt", "chat_set_txt", "system_set_txt", "about_asim_txt", "feedback_asim_txt"};
        Class<?>[] screens = {SecuritySettingActivity.class, PrivacySettingActivity.class, ChatSettingActivity.class,
                SystemSettingActivity.class, AboutAPPActivity.class, ChatActivity.class};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(screens[i], app.step("click " + entries[i]).getClass());
            // Going back after each entry must return to SettingsActivity, so the next click lands
            // on the settings screen again.
            assertTrue(app.step("back") instanceof SettingsActivity);
        }
    }

    @Test
    public void logoutAsksThenGoesToTheLauncherAndTheNextStartAsksForTheLogin() throws Exception {
        settings();
        app.step("click logout_btn");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.settings_exit_btn), dialogText(R.id.dialog_tip));
        Activity launcher = app.step("click dialog_positive");
        assertTrue(launcher instanceof AKeyLauncherActivity);
        // After logout the connection is no longer effective and the password is null, but the
        // username is kept.
        assertFalse(ConnectionManager.getInstance().isEffective());
        assertNull(AppConfigManager.getInstance().getPassword());
        assertEquals("alice", AppConfigManager.getInstance().getUsername());
        // The restart must stop at the launcher with the login button shown and no effective
        // connection, so the app does not log back in by itself.
        Activity next = app.step("restart");
        assertTrue(next instanceof AKeyLauncherActivity);
        assertTrue(next.findViewById(R.id.btn_login).isShown());
        assertFalse(ConnectionManager.getInstance().isEffective());
    }

    @Test
    public void clearCacheShowsTheSizesAndDeletesTheFolders() throws Exception {
        Activity settings = settings();
        // The permission is granted before the click so the clear-cache flow reaches its size
        // dialog; the next test covers the denied case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File avatar = new File(FileUtils.getGlobalCachePath(), "ak-avatarUrl/a.png");
        avatar.getParentFile().mkdirs();
        Files.write(avatar.toPath(), new byte[4096]);
        File download = new File(FileUtils.getGlobalCachePath(), "report.pdf");
        Files.write(download.toPath(), new byte[1024]);
        File mine = new File(FileUtils.getUserRootPath(), "photo.jpg");
        Files.write(mine.toPath(), new byte[1024]);
        // The expected dialog text is dialog_clearcache_end_tip filled with "2.00KB", compared
        // only up to its first comma. That size is the 1024-byte download plus the 1024-byte file
        // under the user root, 2048 bytes, which shows as 2.00KB; the 4096-byte avatar is not
        // counted.
        app.step("click clean_cache");
        // the avatars are left out of the data size
        assertTrue(dialogText(R.id.dialog_message).startsWith(settings.getString(R.string.dialog_clearcache_end_tip, "2.00KB", "")
                .split(",")[0] + ","));
        app.step("click dialog_positive");
        // Confirming must delete all three files, including the avatar that was left out of the
        // size.
        assertFalse(avatar.exists() || download.exists() || mine.exists());
    }

    @Test
    public void clearCacheWithoutTheStoragePermissionSaysSo() throws Exception {
        Activity settings = settings();
        app.step("click clean_cache");
        // Robolectric records the permission request instead of showing the system prompt. The
        // test answers it by calling onRequestPermissionsResult with the same request code and
        // PERMISSION_DENIED.
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        app.step("shot denied");
        assertEquals(settings.getString(R.string.permission_deny_read_storage), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theLogReachesTheServer() throws Exception {
        Activity settings = settings();
        app.step("click upload_bug");
        app.until(() -> settings.getString(R.string.up_log_success).equals(dialogText(R.id.dialog_tip)));
        assertEquals(settings.getString(R.string.up_log_success), dialogText(R.id.dialog_tip));
        // At least one dialog shown during the run must have held the number progress bar, so the
        // upload showed progress and not only its result.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.number_progress_bar) != null));
        Path uploaded;
        // Files.list is closed by the try block. Of the uploads named alice-manual-, the one whose
        // name sorts last is taken; get() throws if none exists, which fails the test.
        try (Stream<Path> logs = Files.list(Paths.get("target", "stand-in-logs"))) {
            uploaded = logs.filter(p -> p.getFileName().toString().startsWith("alice-manual-"))
                    .max((a, b) -> a.getFileName().compareTo(b.getFileName())).get();
        }
        assertTrue(Files.size(uploaded) > 0);
    }

    @Test
    public void aLogUploadThatFailsSaysSo() throws Exception {
        Activity settings = settings();
        // The server is stopped only after alice has logged in, so only the upload finds it down.
        StandInServer.start().stop();
        app.step("click upload_bug");
        // The wait accepts any tip text; the assertion then requires the failure string, so a
        // success message would fail the test.
        app.until(() -> dialogText(R.id.dialog_tip) != null);
        assertEquals(settings.getString(R.string.up_log_failed), dialogText(R.id.dialog_tip));
    }
}
