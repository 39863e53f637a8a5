/*
 * Robolectric tests of the cloud drive screens against the test server, whose CloudIqs holds each
 * owner's folders, files and used bytes. Each test opens the folder list or a file list, acts
 * through taps and dialogs, waits for the screen to change, and then checks both the screen and
 * the server's stored state; some steps change the server directly so that the app's next action
 * fails. The server is stopped before and after every test because the tests change its folders,
 * files and quota. The last two tests cover the folder view of a zip archive and the swipe-back
 * switch of a selectable list.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import app.ui.view.CapacityFormatter;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.CloudIqs;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CloudDriveTest {
    private final StartCommand app = new StartCommand();

    @Before
    public void freshServer() {
        StandInServer.start().stop();
    }

    @After
    public void close() {
        app.close();
        StandInServer.start().stop();
    }

    private static CloudIqs cloud() {
        return StandInServer.start().cloud();
    }

    /**
     * Searches the whole window of the top activity for a view showing the text, so it works on
     * whichever screen is open and needs no view id.
     */
    private boolean shows(String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        app.top().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private Activity drive() throws Exception {
        app.loginAs("alice01", "alice12345");
        Activity drive = app.step("start app.im.ui.activity.MiyunClassifyActivity");
        // Projects listed with its 5 files is taken as the sign that the folder list has loaded.
        app.until(() -> shows("Projects (5)"));
        return drive;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.miyun_list)).getAdapter().getCount();
    }

    @Test
    public void foldersAreMadeRenamedAndDeletedOnTheServer() throws Exception {
        Activity drive = drive();
        // The expected text is built from the server's own byte count with the same formatter the
        // screen uses.
        String used = CapacityFormatter.getShowCapacity(cloud().used("alice"));
        app.until(() -> text(drive, R.id.miyun_capacity_txt).contains(used));
        // 1L << 30 is 1,073,741,824 bytes, the total capacity the line must report next to the
        // amount used.
        assertEquals(drive.getString(R.string.total_capacity_x_used_x, CapacityFormatter.getShowCapacity(1L << 30), used),
                text(drive, R.id.miyun_capacity_txt));
        assertTrue(shows("Default (0)") && shows("Old (3)"));
        app.step("click tv_title_right");
        app.step("type mod_input Projects");
        // Projects already exists, so typing that name brings up the name-in-use message.
        app.until(() -> shows(drive.getString(R.string.miyun_classify_name_used)));
        // This name has 30 characters, above the limit of 20 that the toast states.
        app.step("type mod_input A name much longer than twenty");
        app.step("click dialog_positive");
        app.until(() -> "A folder's name has 1 to 20 characters".equals(ShadowToast.getTextOfLatestToast()));
        app.step("click tv_title_right");
        app.step("type mod_input Reports");
        app.step("click dialog_positive");
        app.until(() -> shows("Reports (0)"));
        app.step("longclick item_text Reports (0)");
        app.step("type mod_input Weekly");
        app.step("click dialog_positive");
        app.until(() -> shows("Weekly (0)"));
        app.step("longclick item_text Old (3)");
        // Deleting Old with the negative button moves its 3 files to Default rather than deleting
        // them, so Default goes from 0 to 3 and folder 0 on the server holds 3 files.
        app.step("click dialog_negative");
        app.until(() -> shows("Default (3)"));
        assertEquals(3, cloud().files("alice", 0).size());
        app.step("back");
        // Reopening the screen loads the list again, which shows that the rename and the deletion
        // persisted.
        app.step("start app.im.ui.activity.MiyunClassifyActivity");
        app.until(() -> shows("Weekly (0)"));
        assertEquals(5, rows(app.top())); // Default, Collection, Projects, Empty, Weekly
    }

    @Test
    public void filesOfAFolderAreMovedAndDeleted() throws Exception {
        drive();
        Activity files = app.step("click item_text Projects (5)");
        assertTrue(files instanceof AttachManageActivity);
        // Projects starts with five files: brief.txt, budget.xls, draft.doc, notes.txt and
        // plan.pdf.
        app.until(() -> rows(files) == 5);
        assertEquals("Projects (5)", text(files, R.id.tv_title));
        app.step("click tv_title_right");
        app.step("click item_text brief.txt");
        app.step("click item_text budget.xls");
        app.step("click btn_move");
        app.step("click item_text Empty");
        app.until(() -> rows(files) == 3);
        assertEquals("Projects (3)", text(files, R.id.tv_title));
        assertEquals(2, cloud().files("alice", 4).size()); // Empty
        // Deleting folder 4 directly on the server leaves the app's folder list out of date, so
        // the next move into Empty has to fail.
        StandInServer.start().iq("miyundirectorydelete", "alice", com.asim.protobuf.Akeychat.MiyunDirectoryRequest.newBuilder().setDirectoryId(4).build());
        app.step("click tv_title_right");
        app.step("click item_text draft.doc");
        app.step("click btn_move");
        app.step("click item_text Empty");
        app.until(() -> files.getString(R.string.miyun_classify_move_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The failed move leaves draft.doc selected, so adding notes.txt and deleting removes both
        // files and 3 rows become 1.
        app.step("click item_text notes.txt");
        app.step("click btn_delete");
        app.until(() -> rows(files) == 1);
        // Folder 2 is Projects, and only plan.pdf is left in it.
        assertEquals(1, cloud().files("alice", 2).size());
        app.step("click tv_title_right");
        app.step("click item_text plan.pdf");
        app.step("click btn_delete");
        app.until(() -> files.findViewById(R.id.empty_tip).getVisibility() == View.VISIBLE);
        assertEquals(files.getString(R.string.miyun_empty), text(files, R.id.empty_tip));
        app.step("back");
        // The two files moved into Empty are in Default once the server has deleted that folder,
        // so Default shows 2.
        app.until(() -> shows("Projects (0)") && shows("Default (2)"));
    }

    @Test
    public void theGroupDriveShowsItsCapacityAndPagesOfFiles() throws Exception {
        // Twenty files of 1000 bytes each are put in the team's folder 0 before alice logs in.
        for (int i = 0; i < 20; i++) cloud().add("team", 0, "bob", "f" + i + ".txt", new byte[1000]);
        app.loginAs("alice01", "alice12345");
        Activity files = app.step("start app.im.ui.activity.AttachManageActivity purpose=group_ak_cloud_manage with=team@chat.im.example");
        // The first load shows 20 rows; scrolling fetches the next page, which adds the 2 files
        // the server already had for the team, minutes.txt among them, for 22 rows.
        app.until(() -> rows(files) == 20);
        String used = CapacityFormatter.getShowCapacity(cloud().used("team"));
        app.until(() -> text(files, R.id.miyun_capacity_txt).contains(used));
        app.step("scroll miyun_list");
        app.until(() -> rows(files) == 22);
        assertTrue(shows("minutes.txt"));
    }

    @Test
    public void anUploadIsStoredAndCountedAndADownloadReturnsIt() throws Exception {
        drive();
        Activity files = app.step("click item_text Empty (0)");
        app.until(() -> files.findViewById(R.id.empty_tip).getVisibility() == View.VISIBLE);
        long before = cloud().used("alice");
        java.io.File report = new java.io.File(files.getCacheDir(), "report.txt");
        java.nio.file.Files.write(report.toPath(), "quarterly numbers".getBytes());
        app.step("click btn_upload");
        // The upload button sends a GET_CONTENT intent to another app, and the pick step answers
        // it with the report's path.
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, app.outside.get(app.outside.size() - 1).getAction());
        app.step("pick " + report.getPath());
        app.until(() -> rows(files) == 1);
        assertEquals("Empty (1)", text(files, R.id.tv_title));
        // "quarterly numbers" is 9 + 1 + 7 = 17 bytes, so the used total grows by exactly the
        // file's size.
        assertEquals(before + 17, cloud().used("alice"));
        app.step("click item_text report.txt");
        // Tapping the file downloads it into the cloud folder of the global cache and shows a
        // toast naming where it was saved.
        String saved = ak.im.utils.FileUtils.getGlobalCachePath() + "cloud/report.txt";
        app.until(() -> files.getString(R.string.miyun_saved_x, saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("quarterly numbers", new String(java.nio.file.Files.readAllBytes(new java.io.File(saved).toPath())));
        // past the room left the upload's token is refused with the reason
        StandInServer.start().data().cloudQuota = cloud().used("alice") + 10;
        app.step("click btn_upload");
        app.step("pick " + report.getPath());
        app.until(() -> "The cloud drive has no room for this file".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The cloud drive has no room for this file", ShadowToast.getTextOfLatestToast());
        // The refused upload adds no row: the folder still lists only the first report.
        assertEquals(1, rows(files));
    }

    @Test
    public void aFolderArchiveIsUnpackedAndListedFoldersFirst() throws Exception {
        app.loginAs("alice01", "alice12345");
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            // The entries are two top-level files, an empty folder Zeta, a file inside docs, a
            // __MACOSX entry and a dot file, and all of them are empty.
            for (String name : new String[]{"b.txt", "Zeta/", "a.txt", "docs/c.txt", "__MACOSX/x", ".hidden"}) {
                out.putNextEntry(new java.util.zip.ZipEntry(name));
                out.closeEntry();
            }
        }
        String id = StandInServer.start().deliverAttachment("bob", "alice", "file", "docs.zip", zip.toByteArray());
        app.until(() -> ak.im.sdk.manager.MessageManager.getInstance().getOneMessageByUniqueId(id) != null);
        String archive = ak.im.utils.FileUtils.getGlobalCachePath() + "docs.zip";
        assertTrue(ak.im.utils.FileUtils.download(ak.im.sdk.manager.MessageManager.getInstance().getOneMessageByUniqueId(id).getAttachment().getKey(), archive));
        Activity folder = app.step("start app.im.ui.activity.FolderPreviewActivity message.im.key=" + id + " folder_key=" + archive);
        // Only 4 rows are expected: the __MACOSX entry and .hidden are left out, and docs appears
        // as a folder because of docs/c.txt.
        app.until(() -> ((FolderPreviewActivity) folder).getFolderAdapter() != null && rows(folder) == 4);
        ListView list = folder.findViewById(R.id.miyun_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 4; i++) names.append(((ak.im.module.FileItem) list.getAdapter().getItem(i)).getName()).append(' ');
        // Folders come first and each group is sorted ignoring case, so "docs" comes before "Zeta"
        // even though a plain code-point sort puts "Z" before "d".
        assertEquals("docs Zeta a.txt b.txt ", names.toString());
        app.step("click tv_title_right");
        app.step("click item_text a.txt");
        app.step("click btn_delete");
        app.until(() -> rows(folder) == 3);
        // After the delete, item 0 is the docs folder; putting a.txt in place of docs in its path
        // gives a.txt's unpacked location, which must no longer exist on disk.
        assertTrue(!new java.io.File(((ak.im.module.FileItem) list.getAdapter().getItem(0)).path.replace("docs", "a.txt")).exists());
    }

    private static boolean swipeBack(Activity activity) {
        // Reads the swipe-back layout's private enable field by reflection, since the test needs
        // the state of that switch.
        return org.robolectric.util.ReflectionHelpers.getField(((CustomSelectableActivity) activity).getSwipeBackLayout(), "enable");
    }

    @Test
    public void aSelectableListSwipesBackOnlyWithSomethingPicked() throws Exception {
        app.launch();
        Activity list = app.step("start app.im.ui.activity.CustomSelectableActivity items=Red,Green,Blue");
        // With nothing selected swipe back is off; selecting Green turns it on, and deselecting
        // Green turns it off again.
        assertTrue(!swipeBack(list));
        app.step("click item_text Green");
        assertTrue(swipeBack(list));
        app.step("click item_text Green");
        assertTrue(!swipeBack(list));
        app.step("click item_text Blue");
        app.step("click item_text Red");
        app.step("click tv_title_right");
        // The result lists the picks in the order they were tapped, Blue before Red, not in the
        // order of the items.
        assertEquals(java.util.Arrays.asList("Blue", "Red"),
                org.robolectric.Shadows.shadowOf(list).getResultIntent().getStringArrayListExtra("result"));
        Activity again = app.step("start app.im.ui.activity.CustomSelectableActivity items=Red");
        app.step("click tv_title_back");
        // The back button in the title finishes the screen even when nothing has been picked.
        assertTrue(again.isFinishing());
    }
}
