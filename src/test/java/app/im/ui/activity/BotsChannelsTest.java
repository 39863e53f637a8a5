/*
 * Robolectric tests that log alice in, have the test server send messages from a bot and a
 * channel, and check the main list, the notifications, each chat's rows and the info screens their
 * titles open. The helpers read views of whatever activity they are given: names reads the
 * conversation rows currently laid out, messages reads every ChatMessage behind the chat's list
 * adapter, and sender and title read single text views. The steps run in order on one app session,
 * so the bot chat opened early is the one that later cards are sent into and clicked in.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.module.ChatMessage;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BotsChannelsTest {
    /**
     * JUnit makes a new instance, and so a new StartCommand, for every test; close is called on it
     * after each one.
     */
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /**
     * Counts only the children the RecyclerView has laid out, so a conversation scrolled out of
     * view is not listed; the checks only need News and Weekly to be among them.
     */
    private static List<String> names(Activity main) {
        RecyclerView list = main.findViewById(R.id.mRVApprovalNotification);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.contact_name_txt)).getText().toString());
        }
        return names;
    }

    private static List<ChatMessage> messages(Activity chat) {
        ListView list = chat.findViewById(R.id.message_list);
        List<ChatMessage> messages = new ArrayList<>();
        // Reads the adapter rather than the child views, so rows that are off screen are included
        // too; the cast assumes every item is a ChatMessage.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            messages.add((ChatMessage) list.getAdapter().getItem(i));
        }
        return messages;
    }

    private static boolean shows(Activity chat, String text) {
        return messages(chat).stream().anyMatch(m -> text.equals(m.getContent()));
    }

    /** The sender shown on the chat's first row. */
    private static String sender(Activity chat) {
        return ((TextView) ((ListView) chat.findViewById(R.id.message_list)).getChildAt(0).findViewById(R.id.tv_msg_from)).getText().toString();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * alice follows the bot News and the channel Weekly: their messages make conversations in secure mode,
     * notified, each in its own chat (stored with its chat type, its rows sent by its name), whose title opens its info screen; a channel's
     * card that the bot sent finds the channel on the server and opens its chat (a card of a channel or bot the server doesn't know says so).
     */
    @Test
    public void aBotAndAChannelWriteInTheirOwnChats() throws Exception {
        Activity main = app.loginAs("alice01", "alice12345");
        app.secureMode();
        app.step("message newsbot alice Headlines at nine");
        app.step("message weekly alice Issue 12 is out");
        // The assertion repeats the condition that was waited on, so the test fails at this point
        // if it never became true.
        app.until(() -> names(main).containsAll(List.of("News", "Weekly")));
        assertTrue(names(main).containsAll(List.of("News", "Weekly")));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Other senders' conversations also notify, so only the News and Weekly titles are kept,
        // and sorting makes the comparison independent of the order in which the two arrived.
        assertEquals(List.of("News", "Weekly"), shadowOf(nm).getAllNotifications().stream()
                .map(n -> n.extras.getString(Notification.EXTRA_TITLE)).filter(t -> t.equals("News") || t.equals("Weekly")).sorted().collect(Collectors.toList()));

        Activity bot = app.step("click contact_name_txt News");
        assertEquals("News", title(bot));
        app.step("message newsbot alice Weather: sunny");
        app.until(() -> shows(bot, "Weather: sunny"));
        assertTrue(shows(bot, "Headlines at nine") && shows(bot, "Weather: sunny"));
        assertEquals("News", sender(bot));
        // The first stored row must carry chat type "bot" and, as its with, the bot's full address
        // rather than its display name News.
        assertEquals("bot", messages(bot).get(0).getChatType());
        assertEquals("newsbot@bot.im.example", messages(bot).get(0).getWith());
        assertTrue(app.step("click tv_title") instanceof BotInfoActivity);
        app.step("back");

        // Each card's content is the JSON text built below, and the chat shows it as is, so the
        // same string both finds the row and names it for the click; for type "channel" it is
        // {"type":"channel","userName":"nosuch"}.
        for (String type : List.of("channel", "bot")) { // a card of one the server doesn't know
            String unknown = "{\"type\":\"" + type + "\",\"userName\":\"nosuch\"}";
            app.step("card newsbot alice " + type + " nosuch");
            app.until(() -> shows(bot, unknown));
            app.step("click tv_msg_content " + unknown);
            app.until(() -> "Nothing can be read from the card".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Nothing can be read from the card", ShadowToast.getTextOfLatestToast());
            // Clearing the toast keeps the second pass from being satisfied by the toast left over
            // from the first.
            ShadowToast.reset();
        }
        app.step("card newsbot alice channel weekly");
        String card = "{\"type\":\"channel\",\"userName\":\"weekly\"}";
        app.until(() -> shows(bot, card));
        app.step("click tv_msg_content " + card);
        // Waits for the top screen to stop being the bot's chat, and takes what until returns as
        // the channel chat that the card opened.
        Activity channel = app.until(() -> app.top() != bot);
        assertEquals("Weekly", title(channel));
        app.step("message weekly alice Issue 13 is out");
        app.until(() -> shows(channel, "Issue 13 is out"));
        // Issue 12 was sent before the chat was opened, so seeing it shows the chat holds earlier
        // messages as well as the new one.
        assertTrue(shows(channel, "Issue 12 is out") && shows(channel, "Issue 13 is out"));
        assertEquals("Weekly", sender(channel));
        // As with the bot, the channel's rows are stored with their own chat type.
        assertEquals("channel", messages(channel).get(0).getChatType());
        assertTrue(app.step("click tv_title") instanceof ChannelInfoActivity);
    }
}
