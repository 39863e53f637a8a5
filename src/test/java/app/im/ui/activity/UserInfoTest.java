/*
 * Logs alice in, opens UserInfoActivity for another user and checks what it shows and what its
 * buttons do for a friend, for alice herself, for a friend with a hidden phone and for three
 * strangers with different add rules. profile starts the screen by jid on im.example; friends and
 * pending read the server's rosters to confirm the effect of deleting and of requesting friends.
 * Intents the app fires outward, such as call and SMS, are read from app.outside in the order they
 * were sent.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import ak.db.DataBaseHelper;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.service.AKCoreService;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;


@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /** alice logged in, then the profile of user name. */
    private Activity profile(String name) throws Exception {
        // alice01 is the login of user alice, whose own profile the test below opens.
        app.loginAs("alice01", "alice12345");
        return app.step("start app.im.ui.activity.UserInfoActivity aim_user=" + name + "@im.example");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void contactProfileShowsPhoneAndEditsRemark() throws Exception {
        Activity info = profile("bob");
        // A friend's profile is titled "Friend profile", against "Profile" for one's own.
        assertEquals("Friend profile", text(info, R.id.tv_title_main_translucent));
        assertEquals("Bob", text(info, R.id.user_nickname_txt));
        assertEquals("13800000002", text(info, R.id.user_cellphone_txt));
        // Each click on the number opens a choice, and call and SMS each fire an intent recorded
        // in app.outside, first at index 0, then at 1.
        app.step("click user_cellphone_txt");
        app.step("click btn_call");
        assertEquals("tel:13800000002", app.outside.get(0).getDataString());
        app.step("click user_cellphone_txt");
        app.step("click btn_send_sms");
        assertEquals("smsto:13800000002", app.outside.get(1).getDataString());
        app.step("click user_avatar_img");
        // bob has no avatar, so tapping it only toasts.
        assertEquals("No avatar set", ShadowToast.getTextOfLatestToast());

        app.step("click ll_remark");
        app.step("type mod_input Bobby");
        app.step("click mod_confirm");
        // The remark is shown once saved, and ContactManager's display name for bob changes with
        // it.
        app.until(() -> "Bobby".equals(text(app.top(), R.id.nickname_remark_txt)));
        assertEquals("Bobby", text(app.top(), R.id.nickname_remark_txt));
        assertEquals("Bobby", ContactManager.getInstance().getUserIncontacters("bob").getDisplayName());
        assertTrue(app.step("click btn_chat") instanceof ChatActivity);

        // carol's profile opens over bob's chat; confirming the delete closes both it and its more
        // screen, leaving ChatActivity on top.
        app.step("start app.im.ui.activity.UserInfoActivity aim_user=carol@im.example");
        assertTrue(app.step("click iv_other_opt_translucent") instanceof MoreUserInfoActivity);
        app.step("click btn_delete_friend");
        assertTrue(app.step("click dialog_positive") instanceof ChatActivity); // the profile and its more screen closed
        // The delete has to clear four places: the local friend flag, both server rosters, and any
        // recent conversation with a carol jid.
        java.util.function.BooleanSupplier gone = () -> !ContactManager.getInstance().isMyFriend("carol") && !friends("alice", "carol")
                && !friends("carol", "alice") && MessageManager.getInstance().getRecentContactsWithLastMsg().stream().noneMatch(c -> c.getWith().startsWith("carol@"));
        app.until(gone);
        assertTrue(gone.getAsBoolean());
    }

    /** Whether owner's roster on the server lists the user (a subscription either way). */
    private static boolean friends(String owner, String user) {
        try {
            // Counts as friends when owner's roster holds the user with any subscription but NONE;
            // checked exceptions become IllegalStateException so the method can run inside a
            // BooleanSupplier.
            RosterItem item = StandInServer.start().rosters().getContact(StandInServer.jid(owner), StandInServer.jid(user));
            return item != null && item.getSubscriptionType() != org.apache.vysper.xmpp.modules.roster.SubscriptionType.NONE;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void ownProfileShowsOwnNumberWithoutAdd() throws Exception {
        Activity info = profile("alice");
        assertEquals("Profile", text(info, R.id.tv_title_main_translucent));
        assertEquals("13800000001", text(info, R.id.user_cellphone_txt));
        // On one's own profile the number shows, but neither add nor chat does.
        assertEquals(View.GONE, info.findViewById(R.id.adduser_btn).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.btn_chat).getVisibility());
    }

    @Test
    public void hiddenPhoneShowsNotSet() throws Exception {
        // carol's phone is hidden, so the field reads "Not set".
        assertEquals("Not set", text(profile("carol"), R.id.user_cellphone_txt));
    }

    @Test
    public void strangerNeedingAuthGetsRequestWithTips() throws Exception {
        Activity info = profile("dave");
        // The role text fills in after the screen opens, hence the wait.
        app.until(() -> "Manager".equals(text(app.top(), R.id.identification_txt)));
        assertEquals("Manager", text(info, R.id.identification_txt));
        assertEquals(View.VISIBLE, info.findViewById(R.id.adduser_btn).getVisibility());
        // dave needs approval, so add opens TipsInputActivity for a request note.
        assertTrue(app.step("click adduser_btn") instanceof TipsInputActivity);
        app.step("type tips_input I am Alice");
        app.step("click btn_send_request");
        assertEquals("Friend request sent", ShadowToast.getTextOfLatestToast());
        // The request shows on alice's server roster as an unanswered ASK_SUBSCRIBE for dave.
        app.until(() -> pending("alice", "dave"));
        assertTrue(pending("alice", "dave"));
    }

    @Test
    public void strangerAllowingIsAddedAndChatOpens() throws Exception {
        profile("erin");
        Robolectric.buildService(AKCoreService.class).create();
        // erin's identification must be shown before add is clicked.
        app.until(() -> app.top().findViewById(R.id.identification_txt).isShown());
        app.step("click adduser_btn");
        // erin allows being added: one click opens a chat and she becomes a friend at once.
        app.until(() -> app.top() instanceof ChatActivity);
        assertTrue(app.top() instanceof ChatActivity);
        assertTrue(ContactManager.getInstance().isMyFriend("erin"));
        // no longer a stranger; added automatically, so no "you added" tip
        app.until(() -> ContactManager.getInstance().getOneStrangerByName("erin", false) == null);
        assertEquals(null, ContactManager.getInstance().getOneStrangerByName("erin", false));
        // No stored message has type tips, so nothing was written about the add.
        assertEquals(0, DataBaseHelper.getDataBaseHelper().queryForList((c, i) -> c.getString(0),
                "select content from message where type=?", new String[]{"tips"}).size());
    }

    @Test
    public void strangerForbiddingGetsToast() throws Exception {
        profile("frank");
        // frank's role id must be loaded before add is clicked, since the refusal depends on it.
        app.until(() -> ContactManager.getInstance().getOneStrangerByName("frank", false).getUser_role_id() != null);
        app.step("click adduser_btn");
        assertEquals("You may not chat with this user", ShadowToast.getTextOfLatestToast());
        // Exactly four roles end up stored in the role table.
        assertEquals(4, ak.im.sdk.manager.RoleManager.getInstance().getAllRoleFromDB().size());
    }

    static boolean pending(String owner, String to) {
        try {
            // Scans owner's whole roster for an item whose jid node is to and whose ask type is
            // ASK_SUBSCRIBE; false if none matches, and roster errors become
            // IllegalStateException.
            for (RosterItem item : StandInServer.start().rosters().retrieve(StandInServer.jid(owner))) {
                if (item.getJid().getNode().equals(to) && item.getAskSubscriptionType() == AskSubscriptionType.ASK_SUBSCRIBE) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
