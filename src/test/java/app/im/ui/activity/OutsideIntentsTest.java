/*
 * Hands the running app links and shares as if from another app, through the start command's
 * "view" and "share" steps. The test then checks the result both on the app's screens and in the
 * server's data. link() builds the web link that carries a JSON action. team() and held() read the
 * server's group record and the messages it holds for users. The server state is changed mid-test,
 * making the group accept members, so the same link produces a different result.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.StartCommand;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.server.ServerData;
import standin.server.StandInServer;

import java.util.List;
import java.util.function.Supplier;

/** Links and shares that another app hands the running app (the start command's view and share steps). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutsideIntentsTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /** A web link whose ak-data is the hex of the Base64 of the JSON. */
    private static String link(String json) {
        // Encodes the JSON as Base64 without line breaks, then writes those ASCII bytes as hex.
        // For example, "{}" becomes "e30=" and then "6533303d". A Base64 character is never a zero
        // byte, so BigInteger drops no leading zeros here.
        return "view https://im.example/link?ak-data=" + String.format("%x", new java.math.BigInteger(1,
                android.util.Base64.encodeToString(json.getBytes(), android.util.Base64.NO_WRAP).getBytes()));
    }

    private static ServerData.Group team() {
        // Reads the group from the server's data on every call. Changes made through this record
        // reach the server.
        return StandInServer.start().data().group("team");
    }

    /** The server holds for the user (not logged in) a message that shows the text. */
    private static boolean held(String user, String text) {
        // Matches on the raw XML of each held message, so any text that appears in it counts,
        // including ids and URLs.
        return StandInServer.start().heldMessages(user).stream().anyMatch(m -> m.xml.contains(text));
    }

    /**
     * Into a group only while it takes members directly (else the server's refusal shows; a link while the
     * login shows goes on after it); a friend by phone.
     */
    @Test
    public void linksJoinAGroupAndAddAFriend() throws Exception {
        // The join link arrives while the login form is showing, and it must be carried out after
        // login rather than dropped.
        app.loginForm();
        String join = link("{\"action\":\"auto_join_mucroom\",\"data\":\"team\"}");
        app.step(join);
        app.login("dave01", "dave12345");
        app.until(() -> ShadowToast.showedToast("Team takes members by invitation only"));
        assertTrue(ShadowToast.showedToast("Team takes members by invitation only"));
        // Makes the server's group accept join requests automatically. The properties are rebuilt
        // through toBuilder rather than changed in place.
        team().properties = team().properties.toBuilder().setAutoRequestAgree(true).build();
        app.step(join);
        Activity chat = app.until(() -> app.top() instanceof GroupChatActivity);
        assertTrue(chat instanceof GroupChatActivity);
        // The join must show up both in the server's member list and in the app's local group
        // record.
        assertTrue(team().members.contains("dave") && GroupManager.getInstance().isGroupExist("team"));
        // The friend link names a phone number; the app must resolve it to that user, open the
        // chat and add them to the roster on the server.
        app.step(link("{\"action\":\"auto_add_friend\",\"data\":\"13800000005\"}"));
        chat = app.until(() -> app.top() instanceof ChatActivity);
        assertEquals("erin", chat.getIntent().getStringExtra("aim_user"));
        assertTrue(StandInServer.start().data().user("dave").roster.contains("erin"));
    }

    /** A text, a picture and an app's share link, each sent to the chat chosen; bob's side gets them. */
    @Test
    public void sharesReachTheChatChosen() throws Exception {
        app.loginAs("alice01", "alice12345");
        app.step("share text/plain Hello from Notes");
        // Picking a recent contact sends the shared text at once, with no confirmation.
        app.step("click contact_name_txt Bob");
        app.until(() -> held("bob", "Hello from Notes"));
        assertTrue(held("bob", "Hello from Notes"));
        app.step("share text/plain Hello Carol"); // whoever "Choose contacts" chose gets what the row sends
        app.step("click tv_select_contacts");
        app.step("click contact_name_txt Carol");
        app.step("click btn_confirm");
        // Sending to contacts picked through "Choose contacts" needs this confirmation dialog
        // first.
        app.step("click dialog_positive");
        app.until(() -> held("carol", "Hello Carol"));
        assertTrue(held("carol", "Hello Carol"));
        app.step("share image/png stubs/gallery/Camera/lake.png");
        app.step("click contact_name_txt Bob");
        app.step(link("{\"action\":\"ak-share\",\"ak_share_app_id\":\"notes-app\",\"ak_share_content_type\":\"webpage\","
                + "\"ak_share_web_title\":\"Minutes\",\"ak_share_web_url\":\"https://notes.example/m1\",\"ak_share_web_des\":\"Monday\"}"));
        app.step("click contact_name_txt Bob");
        // Bob's chat here holds the text and the picture; the server holds each for bob
        Supplier<List<ChatMessage>> chat = () -> MessageManager.getInstance().getMessagesByWith("bob@im.example");
        // Finds the unique id of the image message in the app's local chat. The "none" fallback
        // keeps the lookup from failing while no image message exists yet.
        Supplier<String> picture = () -> chat.get().stream().filter(m -> "image".equals(m.getType())).map(ChatMessage::getUniqueId).findFirst().orElse("none");
        app.until(() -> held("bob", picture.get()) && held("bob", "https://notes.example/m1"));
        assertTrue(held("bob", picture.get()) && held("bob", "https://notes.example/m1"));
        // Only the first text share is checked locally; the others are checked through what the
        // server holds.
        assertTrue(chat.get().stream().anyMatch(m -> "Hello from Notes".equals(m.getContent())));
    }
}
