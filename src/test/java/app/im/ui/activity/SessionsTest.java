/*
 * Drives the chat app end to end under Robolectric through a StartCommand: alice logs in, and the
 * tests check the recent-conversation list, its unread counts and badge, secure mode, the
 * long-press menus, the chat screen and group rooms against StandInServer's records. Helpers read
 * the screen back as plain strings: rows() joins each visible row's name, last message and unread
 * count, badge() reads the total and messages() lists a chat's contents. Screens update off the
 * main thread, so each check first waits through app.until on the same condition and then asserts
 * it. Every test starts from main(), and most also call secureMode(); close() shuts the app down
 * after each test.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.MessageManager;
import app.ui.activity.settings.PasscodeActivity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.server.ServerData;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionsTest {
    /**
     * JUnit creates a fresh instance for every test method, so each test gets its own
     * StartCommand, which close() shuts down afterwards.
     */
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /** alice logged in: the main screen. */
    private Activity main() throws Exception {
        app.loginForm();
        app.login("alice01", "alice12345");
        // Waits for the main screen and for at least one list row, because the list fills in after
        // the screen appears; the value until yields here is the main activity.
        return app.until(() -> app.top() instanceof MainActivity && !rows(app.top()).isEmpty());
    }

    /** The rows once the list shows them (the list reloads off the main thread). */
    private void assertRows(Activity main, String... expected) throws Exception {
        // Waiting on the exact list lets the asynchronous reload finish; the assert after it then
        // reports expected against actual if the wait gave up.
        app.until(() -> rows(main).equals(List.of(expected)));
        assertEquals(List.of(expected), rows(main));
    }

    private Activity passcode(String digits, String confirm) throws Exception {
        // Each character goes into its own field: edittext1 gets the first digit, edittext2 the
        // second, and so on, so "1234" fills four fields; confirm is the id of the button clicked
        // afterwards, and the screen that click leaves on top is returned.
        for (int i = 0; i < digits.length(); i++) {
            app.step("type edittext" + (i + 1) + " " + digits.charAt(i));
        }
        return app.step("click " + confirm);
    }

    /** Secure mode on, with the key's passcode set to 1234 the first time. */
    private Activity secureMode() throws Exception {
        app.step("click tv_secure_mode");
        // The full entry (four digits, confirm, then the repeat field) runs unless a
        // PasscodeActivity is on top whose open_passcode extra is not "open"; in that case only
        // the final confirm click below runs.
        if (!(app.top() instanceof PasscodeActivity) || "open".equals(app.top().getIntent().getStringExtra("open_passcode"))) {
            passcode("1234", "confirm");
            app.step("type passcode_again 1234");
        }
        return app.step("click confirm");
    }

    /** Each row: name, last message, unread count ("" when none). */
    private static List<String> rows(Activity activity) {
        // Only the RecyclerView's attached children are read, so rows scrolled out of view are
        // left out, and the order is the on-screen order.
        RecyclerView list = activity.findViewById(R.id.mRVApprovalNotification);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView unread = row.findViewById(R.id.unread_txt);
            // A hidden unread counter leaves the last field empty: Bob's row reads "Bob|Lunch
            // tomorrow?|2" before it is read and "Bob|Lunch tomorrow?|" after.
            rows.add(((TextView) row.findViewById(R.id.contact_name_txt)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.last_msg_txt)).getText() + "|"
                    + (unread.getVisibility() == View.VISIBLE ? unread.getText() : ""));
        }
        return rows;
    }

    private static String badge(Activity activity) {
        // A hidden badge reads as "", so a test can tell "no unread messages" apart from a count.
        TextView badge = activity.findViewById(R.id.msg_paopao);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void secureModeShowsEveryConversationWithItsUnreadCount() throws Exception {
        Activity main = main();
        // Before secure mode only the assistant's conversation is listed.
        assertRows(main, "Assistant|Welcome|1");
        assertTrue(secureMode() instanceof MainActivity);
        assertTrue(AKeyManager.isSecurity());
        assertRows(main, "Team|Agenda is up|1", "Carol|The report is ready.|1", "Bob|Lunch tomorrow?|2", "Assistant|Welcome|1", "Approvals|Bob asks for your approval: Badge request|3");
        // The badge is the sum of the rows' unread counts: 1 + 1 + 2 + 1 + 3 = 8.
        assertEquals("8", badge(main));
        // A second click on the secure-mode button switches it off again, and the list falls back
        // to the single row.
        app.step("click tv_secure_mode");
        assertRows(main, "Assistant|Welcome|1");
    }

    @Test
    public void aWrongPasscodeIsRefused() throws Exception {
        Activity main = main();
        secureMode();
        // The first click turns secure mode off; the second asks for the passcode that was already
        // set to 1234.
        app.step("click tv_secure_mode");
        app.step("click tv_secure_mode");
        passcode("9999", "confirm");
        // The wrong code only shows the error toast and leaves secure mode off; the right code
        // then switches it on.
        assertEquals(main.getString(R.string.please_input_passcode_error), ShadowToast.getTextOfLatestToast());
        assertFalse(AKeyManager.isSecurity());
        app.step("click tv_secure_mode");
        passcode("1234", "confirm");
        assertTrue(AKeyManager.isSecurity());
    }

    @Test
    public void aDeliveredMessageAppearsAndItsRowOpensTheChatOnce() throws Exception {
        Activity main = main();
        secureMode();
        // A message from carol to alice arrives through the server; Carol's row moves to the top
        // with one more unread message, and the badge goes from 8 to 9.
        app.step("message carol alice Tea at three?");
        assertRows(main, "Carol|Tea at three?|2", "Team|Agenda is up|1", "Bob|Lunch tomorrow?|2", "Assistant|Welcome|1", "Approvals|Bob asks for your approval: Badge request|3");
        assertEquals("9", badge(main));
        View row = main.<RecyclerView>findViewById(R.id.mRVApprovalNotification).getChildAt(0);
        // Two clicks in a row on the same row; going back afterwards has to land on MainActivity,
        // which shows that only one chat screen was opened.
        row.performClick();
        row.performClick();
        Activity chat = app.step("shot chat");
        assertEquals("Carol", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(app.step("back") instanceof MainActivity);
    }

    @Test
    public void pinAndMarkReadAreKeptOnTheServer() throws Exception {
        Activity main = main();
        secureMode();
        // Pinning the assistant moves its row to the top, and the server keeps the pin under the
        // assistant's address.
        app.step("longclick contact_name_txt Assistant");
        app.step("click btn_stick");
        assertRows(main, "Assistant|Welcome|1", "Team|Agenda is up|1", "Carol|The report is ready.|1", "Bob|Lunch tomorrow?|2", "Approvals|Bob asks for your approval: Badge request|3");
        List<ServerData.Pin> pins = StandInServer.start().data().pins("alice");
        assertEquals("customerservice@im.example", pins.get(0).with);
        app.step("longclick contact_name_txt Bob");
        // Marking Bob's conversation read clears his unread field and takes his 2 off the badge (8
        // to 6); the server records the two message ids in a single read entry.
        app.step("click all_msg_read_btn");
        assertRows(main, "Assistant|Welcome|1", "Team|Agenda is up|1", "Carol|The report is ready.|1", "Bob|Lunch tomorrow?|", "Approvals|Bob asks for your approval: Badge request|3");
        assertEquals("6", badge(main));
        assertEquals(2, StandInServer.start().data().reads("alice").get(0).ids.size());
        app.step("longclick contact_name_txt Assistant");
        // Sticking a row that is already pinned unpins it: Assistant drops back between Bob and
        // Approvals, and the server's pin list is empty.
        app.step("click btn_stick");
        assertRows(main, "Team|Agenda is up|1", "Carol|The report is ready.|1", "Bob|Lunch tomorrow?|", "Assistant|Welcome|1", "Approvals|Bob asks for your approval: Badge request|3");
        assertTrue(StandInServer.start().data().pins("alice").isEmpty());
    }

    @Test
    public void deleteAndDestroyRemoveConversations() throws Exception {
        Activity main = main();
        secureMode();
        app.step("longclick contact_name_txt Carol");
        // Deleting Carol's conversation removes it from the list and from MessageManager's recent
        // contacts, which leaves 4.
        app.step("click del_btn");
        app.step("click dialog_positive");
        assertRows(main, "Team|Agenda is up|1", "Bob|Lunch tomorrow?|2", "Assistant|Welcome|1", "Approvals|Bob asks for your approval: Badge request|3");
        assertEquals(4, MessageManager.getInstance().getRecentContactsWithLastMsg().size());
        app.step("longclick contact_name_txt Bob");
        // Clearing Bob's session together with its messages also sends a destroy request for bob's
        // address; the newest request is the last one in the server's list.
        app.step("click del_session_all_msg_btn");
        app.step("click dialog_positive");
        assertRows(main, "Team|Agenda is up|1", "Assistant|Welcome|1", "Approvals|Bob asks for your approval: Badge request|3");
        List<ServerData.DestroyRequest> destroys = StandInServer.start().data().destroys();
        assertEquals("bob@im.example", destroys.get(destroys.size() - 1).with);
    }

    @Test
    public void theNetworkBannerFollowsTheConnection() throws Exception {
        Activity main = main();
        View banner = main.findViewById(R.id.error_net_view);
        app.step("server down");
        // Right after the server goes down the banner is still hidden, so the change is
        // asynchronous; the wait then has to see the banner shown, and hidden again once the
        // server is back.
        assertEquals(View.GONE, banner.getVisibility());
        app.until(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
        app.step("server up");
        app.until(() -> banner.getVisibility() == View.GONE);
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** alice in secure mode, in her chat with Bob. */
    private Activity chatWithBob() throws Exception {
        main();
        secureMode();
        app.step("click contact_name_txt Bob");
        // Waits until both of Bob's existing messages have loaded, so every chat test starts from
        // a known two-item list.
        return app.until(() -> app.top() instanceof ChatActivity && messages(app.top()).size() == 2);
    }

    private static List<String> messages(Activity chat) {
        ListView list = chat.findViewById(R.id.message_list);
        List<String> texts = new ArrayList<>();
        // Items come from the adapter rather than from child views, so every message counts
        // whether it is shown or not, and each item is read as a ChatMessage.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((ChatMessage) list.getAdapter().getItem(i)).getContent());
        }
        return texts;
    }

    private static boolean held(String user, String body) {
        // True once the server holds, for that user, a message whose body matches the text
        // exactly.
        return StandInServer.start().heldMessages(user).stream().anyMatch(m -> body.equals(m.body));
    }

    @Test
    public void theChatShowsTheConversationSendsAndReceives() throws Exception {
        Activity chat = chatWithBob();
        assertEquals(List.of("Hi Alice, are you there?", "Lunch tomorrow?"), messages(chat));
        // A body made only of spaces is not sent, so the list stays at two messages.
        app.step("type et_sendmessage    ");
        app.step("click btn_send");
        assertEquals(2, messages(chat).size());
        app.step("type et_sendmessage See you at 5");
        app.step("click btn_send");
        assertEquals("See you at 5", messages(chat).get(2));
        // The sent message shows locally at once, but reaching the server takes a wait.
        app.until(() -> held("bob", "See you at 5"));
        assertTrue(held("bob", "See you at 5"));
        app.step("longclick tv_msg_content See you at 5");
        app.step("click menu_item_text Quote");
        // Quote puts the sender's name and the text into the input, followed by a newline.
        assertEquals("「Alice: See you at 5」\n", ((TextView) chat.findViewById(R.id.et_sendmessage)).getText().toString());
        app.step("message bob alice On my way");
        app.until(() -> messages(chat).contains("On my way"));
        assertEquals("On my way", messages(chat).get(3));
        Activity main = app.step("back");
        // Bob's incoming message moves his row to the top with no unread count, because the chat
        // was open when it arrived.
        assertRows(main, "Bob|On my way|", "Team|Agenda is up|1", "Carol|The report is ready.|1", "Assistant|Welcome|1", "Approvals|Bob asks for your approval: Badge request|3");
    }

    @Test
    public void theMessageMenuCopiesQuotesCollectsDeletesAndSelects() throws Exception {
        Activity chat = chatWithBob();
        app.step("longclick tv_msg_content Lunch tomorrow?");
        app.step("click menu_item_text Copy");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Lunch tomorrow?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        app.step("longclick tv_msg_content Lunch tomorrow?");
        app.step("click menu_item_text Quote");
        assertEquals("「Bob: Lunch tomorrow?」\n", ((TextView) chat.findViewById(R.id.et_sendmessage)).getText().toString());
        app.step("longclick tv_msg_content Lunch tomorrow?");
        app.step("click menu_item_text Collect");
        // Collect stores a copy under alice's own address, and it shows up there once the save
        // completes.
        app.until(() -> MessageManager.getInstance().getMessagesByWith("alice@im.example").size() == 1);
        assertEquals("Lunch tomorrow?", MessageManager.getInstance().getMessagesByWith("alice@im.example").get(0).getContent());
        app.step("longclick tv_msg_content Hi Alice, are you there?");
        app.step("click menu_item_text Delete");
        // Delete removes the message from the chat and from MessageManager's store for bob, which
        // leaves one.
        assertEquals(List.of("Lunch tomorrow?"), messages(chat));
        assertEquals(1, MessageManager.getInstance().getMessagesByWith("bob@im.example").size());
        app.step("longclick tv_msg_content Lunch tomorrow?");
        app.step("click menu_item_text Multi-select");
        assertEquals("1 selected", ((TextView) chat.findViewById(R.id.tv_multi_select)).getText().toString());
    }

    @Test
    public void aForwardGoesToTheChosenContactOnly() throws Exception {
        chatWithBob();
        app.step("longclick tv_msg_content Lunch tomorrow?");
        app.step("click menu_item_text Forward");
        assertTrue(app.top() instanceof RecentChatListActivity);
        Activity users = app.step("click tv_select_contacts");
        // Confirming with no contact chosen keeps the picker on top and not finishing.
        app.step("click btn_confirm");
        assertTrue(app.top() == users && !users.isFinishing());
        app.step("click contact_name_txt Carol");
        app.step("click btn_confirm");
        app.step("click dialog_positive");
        // After the confirm dialog the forward reaches carol, and the app returns to the chat.
        app.until(() -> held("carol", "Lunch tomorrow?"));
        assertTrue(held("carol", "Lunch tomorrow?"));
        assertTrue(app.top() instanceof ChatActivity);
    }

    @Test
    public void aReportReachesTheServer() throws Exception {
        chatWithBob();
        app.step("longclick tv_msg_content Lunch tomorrow?");
        app.step("click menu_item_text Report");
        app.step("click button1");
        app.until(() -> !StandInServer.start().data().reports().isEmpty());
        String[] report = StandInServer.start().data().reports().get(0);
        // Fields 0, 1, 3 and 4 of the report are checked: reporter, reported address, message type
        // and content; field 2 is left out of the check.
        assertEquals(List.of("alice", "bob@im.example", "text", "Lunch tomorrow?"),
                List.of(report[0], report[1], report[3], report[4]));
    }

    /** A PNG of a QR code holding the text. */
    private static String qrCode(String text) throws Exception {
        // zxing encodes the text into a 200 by 200 matrix; each set cell becomes a black pixel and
        // every other cell a white one, and the image is written to a temporary PNG whose path is
        // returned.
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        javax.imageio.ImageIO.write(image, "png", file);
        return file.getPath();
    }

    @Test
    public void anImageIsSavedAndItsQrCodeOpensWhatItNames() throws Exception {
        Activity chat = chatWithBob();
        // The QR code's JSON names carol's user info, so recognising it later has to open a screen
        // titled Carol.
        String qr = qrCode("{\"type\":\"userinfo\",\"name\":\"carol\",\"info\":\"carol\"}");
        String name = new File(qr).getName();
        // A file message from bob to alice is shown in the chat under the file's name.
        app.step("file bob alice " + qr);
        app.until(() -> messages(chat).contains(name));
        app.step("longclick tv_msg_content " + name);
        app.step("click menu_item_text Save as");
        app.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast gives the saved path after "Saved to ", and a file has to exist at that path.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to "));
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring("Saved to ".length())).exists());
        app.step("longclick tv_msg_content " + name);
        app.step("click menu_item_text Recognise QR code");
        app.until(() -> app.top() != chat);
        assertEquals("Carol", ((TextView) app.top().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void reportAndCollectRefuseWhatTheyMayNotTake() throws Exception {
        Activity chat = chatWithBob();
        app.step("file bob alice " + File.createTempFile("plan", ".pdf").getPath());
        app.step("file bob alice " + File.createTempFile("voice", ".amr").getPath());
        app.step("article bob alice Internal memo");
        // The two earlier messages plus the three new ones make five: index 2 is the PDF, 3 the
        // voice clip and 4 the article.
        app.until(() -> messages(chat).size() == 5);
        // the voice comes down by itself (AudioDownloadTask) and keeps its local path
        java.util.function.Supplier<ak.im.module.ChatMessage> voice = () -> ak.im.sdk.manager.MessageManager.getInstance()
                .getMessagesByWith("bob@im.example").stream().filter(m -> "audio".equals(m.getType())).findFirst().orElse(null);
        // Waits until the voice message's status is "download"; from then on its attachment's
        // local path has to name an existing file.
        app.until(() -> voice.get() != null && "download".equals(voice.get().getStatus()));
        assertTrue(new File(voice.get().getAttachment().getSrcUri()).exists());
        app.step("longclick tv_msg_content " + messages(chat).get(2));
        app.step("click menu_item_text Report");
        // A file not yet downloaded cannot be reported, a voice clip not yet listened to cannot be
        // reported either, and an article cannot be collected; none of these attempts leaves a
        // report on the server.
        assertEquals(chat.getString(R.string.first_download), ShadowToast.getTextOfLatestToast());
        app.step("longclick tv_msg_content " + messages(chat).get(3));
        app.step("click menu_item_text Report");
        assertEquals(chat.getString(R.string.first_listen), ShadowToast.getTextOfLatestToast());
        app.step("longclick tv_msg_content Internal memo");
        app.step("click menu_item_text Collect");
        assertEquals(chat.getString(R.string.prohibit_collect), ShadowToast.getTextOfLatestToast());
        assertTrue(StandInServer.start().data().reports().isEmpty());
    }

    @Test
    public void aGroupsConversationSendsToItsRoomShowsItsMembersMessagesAndIsPinned() throws Exception {
        Activity main = main();
        secureMode();
        // The group row may arrive after the other rows, so the test waits for it on its own.
        app.until(() -> rows(main).contains("Team|Agenda is up|1"));
        Activity chat = app.step("click contact_name_txt Team");
        assertTrue(chat instanceof GroupChatActivity);
        app.until(() -> messages(chat).size() == 1);
        assertEquals(List.of("Agenda is up"), messages(chat));
        app.step("type et_sendmessage hello group");
        app.step("click btn_send");
        // The message is checked in the room's history as carol receives it, after the existing
        // agenda message.
        app.until(() -> StandInServer.start().groupHistory("team", "carol").contains("hello group"));
        assertEquals(List.of("Agenda is up", "hello group"), StandInServer.start().groupHistory("team", "carol"));
        // A message from carol to the room appears in alice's open group chat.
        app.step("groupmessage carol team Got it");
        app.until(() -> messages(chat).contains("Got it"));
        assertEquals(List.of("Agenda is up", "hello group", "Got it"), messages(chat));
        app.step("back");
        app.step("longclick contact_name_txt Team");
        app.step("click btn_stick");
        app.until(() -> !StandInServer.start().data().pins("alice").isEmpty());
        // Pinning the group stores the room's chat address as the pin.
        assertEquals("team@chat.im.example", StandInServer.start().data().pins("alice").get(0).with);
    }

    @Test
    public void aRoomUpdateFromTheServerChangesTheGroup() throws Exception {
        Activity main = main();
        secureMode();
        app.until(() -> rows(main).contains("Team|Agenda is up|1"));
        // The server pushes a room update that renames team to "Team A" and turns on the
        // screenshot penalty; the row's title changes and its last-message text becomes the
        // screenshot tip, while the count after it is not checked.
        StandInServer.start().setGroupProperties(com.asim.protobuf.Akeychat.MucRoomSetPropertiesRequest.newBuilder()
                .setRoom("team").setSubject("Team A").setScreenshotPunish(true).build());
        String tip = main.getString(R.string.screenshot_punish_on_tips);
        app.until(() -> rows(main).get(0).startsWith("Team A|" + tip + "|"));
        assertTrue(rows(main).get(0).startsWith("Team A|" + tip + "|"));
        // The local group record takes on the penalty flag as well.
        assertTrue(ak.im.sdk.manager.GroupManager.getInstance().getGroupBySimpleName("team").isScreenShotPunish());
    }
}
