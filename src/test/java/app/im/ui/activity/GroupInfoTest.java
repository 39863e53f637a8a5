/*
 * Exercises the info screen of the group team as its owner alice, its manager bob and plain member
 * carol, plus dave's invitations and the public group list. Most tests log in with secure mode,
 * open team's chat and then its title, and act through view ids. Each check reads the server's
 * record through team() and the local GroupManager. The server is stopped before and after every
 * test, so each one starts from the same seed members, managers and properties. The member grid
 * counts one more tile than there are members, for the invite tile.
 */
package app.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.im.R;
import ak.im.StartCommand;
import ak.im.sdk.manager.GroupManager;
import ak.view.AKSwitchBtn;
import app.comm.GalleryProvider;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.ServerData;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GroupInfoTest {
    /**
     * Each test instance gets its own driver, and close() shuts it down before the server is
     * stopped.
     */
    private final StartCommand app = new StartCommand();

    /** Each test changes the group on the server: it starts from the seed and leaves the seed to the next. */
    @Before
    public void freshServer() {
        StandInServer.start().stop();
    }

    @After
    public void close() {
        app.close();
        StandInServer.start().stop();
    }

    /**
     * Looked up anew on every call rather than held in a field, so each check reads whatever
     * record the server now holds after the app's requests.
     */
    private static ServerData.Group team() {
        return StandInServer.start().data().group("team");
    }

    /** Logged in with secure mode on, the group's info screen, opened from its chat's title. */
    private Activity groupInfo(String account, String password) throws Exception {
        secureLogin(account, password);
        // The chat list row and the local group must both exist before the Team row is clicked.
        // Clicking earlier could find no row to open.
        app.until(() -> app.top().findViewById(R.id.contact_name_txt) != null && GroupManager.getInstance().isGroupExist("team"));
        app.step("click contact_name_txt Team");
        // step returns the screen now on top, which is the info screen opened from the chat's
        // title.
        return app.step("click tv_title");
    }

    private void secureLogin(String account, String password) throws Exception {
        app.loginAs(account, password);
        app.secureMode();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theOwnerSeesTheGroupAndItsSwitchesChangeOnTheServer() throws Exception {
        Activity info = groupInfo("alice01", "alice12345");
        assertTrue(info instanceof GroupInfoActivity);
        // all_group_member is formatted with the member count and the limit, here 3 of 500.
        assertEquals(info.getString(R.string.all_group_member, 3, 500), text(info, R.id.group_member_count));
        assertEquals("Alice", text(info, R.id.group_owner_text));
        assertEquals(4, ((GridView) info.findViewById(R.id.group_element_grid)).getAdapter().getCount()); // 3 + invite
        // Waits until the group's avatar has a local path, then checks that the file at that path
        // exists.
        app.until(() -> GroupManager.getInstance().getGroupBySimpleName("team").getLocalAvatarPath() != null);
        assertTrue(new java.io.File(GroupManager.getInstance().getGroupBySimpleName("team").getLocalAvatarPath()).exists());
        app.step("click groupchat_screenshotpunish_toggle_btn");
        // The screenshot-punish switch is kept in the group's properties on the server.
        app.until(() -> team().properties.getScreenshotPunish());
        assertTrue(team().properties.getScreenshotPunish());
        app.step("click groupchat_msg_push_toggle_btn");
        // Push off is kept per member, in the group's pushOff set on the server, not in its
        // properties.
        app.until(() -> team().pushOff.contains("alice"));
        assertTrue(team().pushOff.contains("alice"));
        // The switch is read only after the local group's push status has turned off, so it
        // reflects the server's answer.
        app.until(() -> !GroupManager.getInstance().getGroupBySimpleName("team").getPushStatus());
        assertFalse(((AKSwitchBtn) info.findViewById(R.id.groupchat_msg_push_toggle_btn)).isChecked());
        assertTrue(((AKSwitchBtn) info.findViewById(R.id.groupchat_screenshotpunish_toggle_btn)).isChecked());
        // sign-in turned on from its row: back here the row says so
        app.step("click sign_group_layout");
        app.step("click to_open_sign");
        app.step("click sign_function_btn");
        app.step("click sureBtn");
        app.until(() -> app.top() instanceof SignRankListActivity);
        app.step("back");
        assertEquals(info.getString(R.string.group_sign_open), text(info, R.id.group_sign_status));
        // a new avatar from the gallery (the system's picker answers with a picture of the gallery stand-in), cropped
        app.step("click group_avatar_img");
        app.step("grant READ_EXTERNAL_STORAGE");
        app.step("click btn_2");
        // app.outside keeps the intents sent out of the app, and the last one must be the system
        // picker's ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, app.outside.get(app.outside.size() - 1).getAction());
        app.step("pick " + new java.io.File(GalleryProvider.root, "Camera/lake.png"));
        app.step("crop");
        app.until(() -> !team().properties.getAvatarUrl().isEmpty());
        // The avatar URL is empty until the upload completes, and afterwards it holds a file/
        // path.
        assertTrue(team().properties.getAvatarUrl().contains("file/"));
        app.step("click group_member_count");
        assertTrue(app.top() instanceof UserListActivity);
        assertEquals(3, ((android.widget.ListView) app.top().findViewById(R.id.user_list)).getAdapter().getCount());
        // Syncing the group list again must leave the avatar file made here in place, as the next
        // line checks.
        assertTrue(GroupManager.getInstance().syncGroupsListInfo(0)); // a fresh list keeps the avatar made here
        assertTrue(new java.io.File(GroupManager.getInstance().getGroupBySimpleName("team").getLocalAvatarPath()).exists());
    }

    /**
     * findViewsWithText matches any part of a view's text, ignoring case, across the top window's
     * whole tree. For example, shows("Team") is also true for "Team B".
     */
    private boolean shows(String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        app.top().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * Members plus the invite tile: three members give 4 tiles, and 5 means four members.
     */
    private static int tiles(Activity info) {
        return ((GridView) info.findViewById(R.id.group_element_grid)).getAdapter().getCount();
    }

    @Test
    public void membersComingAndGoingShowInTheGrid() throws Exception {
        Activity info = groupInfo("alice01", "alice12345");
        // dave is added on the server, with alice as the one adding him, and the open screen must
        // follow without being reopened.
        StandInServer.start().addGroupMember("team", "dave", "alice");
        app.until(() -> tiles(info) == 5);
        assertEquals(info.getString(R.string.all_group_member, 4, 500), text(info, R.id.group_member_count));
        // carol leaves through a mucroomquit request made in her name.
        StandInServer.start().iq("mucroomquit", "carol", com.asim.protobuf.Akeychat.MucRoomMemberRequest.newBuilder().setRoom("team").build());
        app.until(() -> tiles(info) == 4);
        assertEquals(info.getString(R.string.all_group_member, 3, 500), text(info, R.id.group_member_count));
        assertTrue(GroupManager.getInstance().isMemberInGroupByName("dave", "team"));
        assertFalse(GroupManager.getInstance().isMemberInGroupByName("carol", "team"));
        // one whose coming was never told here leaves: the group still takes the server's version
        team().members.add("erin");
        StandInServer.start().iq("mucroomquit", "erin", com.asim.protobuf.Akeychat.MucRoomMemberRequest.newBuilder().setRoom("team").build());
        app.until(() -> GroupManager.getInstance().getGroupBySimpleName("team").getmVersionCode() == team().version);
        assertEquals(team().version, GroupManager.getInstance().getGroupBySimpleName("team").getmVersionCode());
    }

    @Test
    public void anInvitationIsRejectedOrAcceptedFromTheNotices() throws Exception {
        secureLogin("dave01", "dave12345");
        // Two invitations to the same group, from alice and then from bob. The later rows are
        // found by their labels.
        StandInServer.start().inviteToGroup("team", "dave", "alice");
        StandInServer.start().inviteToGroup("team", "dave", "bob");
        app.until(() -> shows("Notifications"));
        app.step("click contact_name_txt Notifications");
        assertTrue(app.until(() -> app.top() instanceof NotificationListActivity
                && app.top().<android.widget.ListView>findViewById(R.id.user_list).getAdapter() != null) instanceof NotificationListActivity);
        app.step("click item_text alice invites you into Team · pending");
        app.until(() -> "Team".equals(text(app.top(), R.id.notice_group)));
        app.step("click btn_reject");
        // Notice 0 is alice's invitation, the first one sent, and rejecting it must set its status
        // on the server.
        app.until(() -> "rejected".equals(StandInServer.start().data().notices.get(0).status));
        // A rejected invitation leaves no local group.
        assertFalse(GroupManager.getInstance().isGroupExist("team"));
        // Waits until the list is down to a single row before bob's invitation is opened.
        app.until(() -> app.top().<android.widget.ListView>findViewById(R.id.user_list).getAdapter().getCount() == 1);
        app.step("click item_text bob invites you into Team · pending");
        app.until(() -> "Team".equals(text(app.top(), R.id.notice_group)));
        app.step("click btn_accept");
        app.until(() -> GroupManager.getInstance().isGroupExist("team"));
        assertTrue(team().members.contains("dave"));
        // After accepting, bob's row reads accepted. Its group field then leads to the info
        // screen.
        app.step("click item_text bob invites you into Team · accepted");
        app.until(() -> "Team".equals(text(app.top(), R.id.notice_group)));
        assertTrue(app.step("click notice_group") instanceof GroupInfoActivity);
    }

    @Test
    public void publicGroupsAreListedWithTheirNumber() throws Exception {
        app.loginAs("dave01", "dave12345");
        // With lounge made non-public no group is public, and opening the list gives a toast
        // instead.
        StandInServer.start().setGroupProperties(com.asim.protobuf.Akeychat.MucRoomSetPropertiesRequest.newBuilder()
                .setRoom("lounge").setIsPublic(false).build());
        app.step("click main_menu");
        app.step("click menu_item_text Public groups");
        app.until(() -> "No group is public".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No group is public", ShadowToast.getTextOfLatestToast());
        app.step("back");
        StandInServer.start().setGroupProperties(com.asim.protobuf.Akeychat.MucRoomSetPropertiesRequest.newBuilder()
                .setRoom("team").setIsPublic(true).build());
        app.step("click main_menu");
        Activity list = app.step("click menu_item_text Public groups");
        app.until(() -> shows("Team"));
        // The list's title carries the number of public groups in brackets.
        assertEquals("Public groups (1)", text(list, R.id.tv_title));
    }

    @Test
    public void theAliasAndTheNameAreKeptOnTheServerAndAnEmptyNameIsRefused() throws Exception {
        Activity info = groupInfo("alice01", "alice12345");
        app.step("click set_group_nickname_layout");
        app.step("type mod_input Ally");
        app.step("click mod_confirm");
        app.until(() -> "Ally".equals(text(info, R.id.my_group_nick_txt)));
        assertEquals("Ally", text(info, R.id.my_group_nick_txt));
        // The alias is kept per member on the server, under alice's name.
        assertEquals("Ally", team().aliases.get("alice"));
        app.step("click group_nick_text");
        app.step("type mod_input Team B");
        app.step("click mod_confirm");
        app.until(() -> "Team B".equals(text(info, R.id.group_nick_text)));
        assertEquals("Team B", team().properties.getSubject());
        app.step("click group_nick_text");
        ((EditText) app.top().findViewById(R.id.mod_input)).setText("");
        app.step("click mod_confirm");
        app.until(() -> "A group's name may not be empty".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("A group's name may not be empty", ShadowToast.getTextOfLatestToast());
        assertEquals("Team B", text(info, R.id.group_nick_text));
        app.step("click group_akey_id");
        app.step("type mod_input team01");
        app.step("click dialog_positive");
        app.until(() -> "team01".equals(text(info, R.id.group_akey_id)));
        // The akey id is confirmed through a dialog's positive button, unlike the name and alias,
        // which use mod_confirm.
        assertEquals("team01", team().properties.getAkeyid());
        // the chat under it shows the new name
        app.step("back");
        assertEquals("Team B", text(app.top(), R.id.tv_title));
    }

    @Test
    public void aManagerChangesTheGroupButNotWhatIsTheOwners() throws Exception {
        Activity info = groupInfo("bob01", "bob12345");
        // A manager cannot touch the screenshot switch or hand the group over, yet the public
        // switch still changes the server.
        assertFalse(info.findViewById(R.id.groupchat_screenshotpunish_toggle_btn).isEnabled());
        assertEquals(View.GONE, info.findViewById(R.id.transfer_group_owner_layout).getVisibility());
        app.step("click groupchat_public_group_toggle_btn");
        app.until(() -> team().properties.getIsPublic());
        assertTrue(team().properties.getIsPublic());
    }

    @Test
    public void aPlainMemberSeesTheRestrictedViewAndLeaves() throws Exception {
        Activity info = groupInfo("carol01", "carol12345");
        assertFalse(info.findViewById(R.id.groupchat_screenshotpunish_toggle_btn).isEnabled());
        assertEquals(View.GONE, info.findViewById(R.id.transfer_group_owner_layout).getVisibility());
        // A plain member has neither the transfer row nor the copy action.
        assertEquals(View.GONE, info.findViewById(R.id.copy_group).getVisibility());
        app.step("click exit_group_btn");
        app.step("click dialog_positive");
        // Leaving must drop carol on the server and remove the group locally before the screen is
        // checked.
        app.until(() -> !team().members.contains("carol") && !GroupManager.getInstance().isGroupExist("team"));
        assertFalse(team().members.contains("carol"));
        assertFalse(GroupManager.getInstance().isGroupExist("team"));
        // until returns the screen on top once info has closed, and that must be the group chat.
        assertTrue(app.until(() -> !(app.top() instanceof GroupInfoActivity)) instanceof GroupChatActivity);
    }

    @Test
    public void theOwnerClearsCopiesDissolvesAndHandsTheGroupOver() throws Exception {
        Activity info = groupInfo("alice01", "alice12345");
        app.step("click destroy_group_all_messages");
        app.step("click dialog_positive");
        // Clearing removes the history bob would see on the server as well as the local messages.
        app.until(() -> StandInServer.start().groupHistory("team", "bob").isEmpty()
                && ak.im.sdk.manager.MessageManager.getInstance().getMessagesByWith("team@chat.im.example").isEmpty());
        assertTrue(StandInServer.start().groupHistory("team", "bob").isEmpty());
        assertTrue(ak.im.sdk.manager.MessageManager.getInstance().getMessagesByWith("team@chat.im.example").isEmpty());
        app.step("click copy_group");
        app.step("click dialog_positive");
        // Waits for a chat whose aim_group no longer starts with team@, which is the copy. The
        // copy is team-1, with the same members as team.
        app.until(() -> app.top() instanceof GroupChatActivity && !app.top().getIntent().getStringExtra("aim_group").startsWith("team@"));
        assertEquals("team-1@chat.im.example", app.top().getIntent().getStringExtra("aim_group"));
        assertEquals(team().members, StandInServer.start().data().group("team-1").members);
        app.step("click tv_title");
        app.step("click exit_group_btn");
        // In the copy's exit dialog the negative button is used, and afterwards team-1 is gone
        // from the server and locally.
        app.step("click dialog_negative");
        app.until(() -> StandInServer.start().data().group("team-1") == null && !GroupManager.getInstance().isGroupExist("team-1"));
        assertEquals(null, StandInServer.start().data().group("team-1"));
        app.step("back");
        // info now refers to a fresh info screen for team, opened from its chat.
        info = app.step("click tv_title");
        app.step("click transfer_group_owner_layout");
        app.step("click text1 Bob");
        app.until(() -> "bob".equals(team().owner) && "bob".equals(GroupManager.getInstance().getGroupBySimpleName("team").getOwner()));
        assertEquals("bob", team().owner);
        // info was reassigned, so the lambda needs an effectively final copy.
        Activity screen = info;
        // Once bob owns the group, alice's screen hides the transfer row.
        app.until(() -> screen.findViewById(R.id.transfer_group_owner_layout).getVisibility() == View.GONE);
        assertEquals(View.GONE, info.findViewById(R.id.transfer_group_owner_layout).getVisibility());
    }

    /** The owner long-presses a member's tile (ChatUtils.handleGroupMemberLongClick): bob stops being a manager, carol is muted. */
    @Test
    public void theOwnersLongPressOnATileStopsAManagerAndMutes() throws Exception {
        Activity info = groupInfo("alice01", "alice12345");
        app.step("longclick member_name Bob");
        // Menu rows are matched by the text of their string resources.
        app.step("click text1 " + info.getString(R.string.cancel_manager));
        app.step("click dialog_positive");
        app.until(() -> !team().managers.contains("bob"));
        app.step("longclick member_name Bob"); // his tile's menu now offers to make him one
        app.step("click text1 " + info.getString(R.string.set_manager));
        // Making bob a manager again first asks in a dialog, and it is cancelled so he stays a
        // plain member.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        app.step("click dialog_negative");
        app.step("longclick member_name Carol");
        app.step("click text1 " + info.getString(R.string.ban_speak));
        // Muting needs no confirm, and carol joins the server's banned list and the local group's
        // banned members.
        app.until(() -> team().properties.getBanSpeakMembersList().contains("carol"));
        assertTrue(GroupManager.getInstance().getGroupBySimpleName("team").isMemberBanSpeak("carol"));
    }
}
