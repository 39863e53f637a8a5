/*
 * Drives DisplayNameHelper with GroupUser objects built by member(), varying which of the four
 * name fields are set. A Group's owner and its nickname-prohibition flag decide whether the group
 * nickname is consulted.
 */
package ak.im.modules.display_name;

import static org.junit.Assert.assertEquals;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The display-name rules: remark, then group nickname, then nickname, then user name; a group that
 * prohibits nicknames skips the group nickname for plain members only.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayNameHelperTest {
    private static GroupUser member(String name, String nick, String remark, String groupNick) {
        User u = new User(name);
        u.setNickName(nick);
        u.setRemarkNickName(remark);
        GroupUser gu = new GroupUser(u);
        gu.setmNickname(groupNick);
        return gu;
    }

    @Test
    public void remarkThenGroupNicknameThenNicknameThenName() {
        assertEquals("Bobby", DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(member("bob", "Bob", "Bobby", "B.")));
        assertEquals("B.", DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(member("bob", "Bob", null, "B.")));
        // An empty remark is treated like null, so the lookup falls through to the nickname.
        assertEquals("Bob", DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(member("bob", "Bob", "", null)));
        assertEquals("bob", DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(member("bob", null, null, null)));
        // The user-only variant never sees the group nickname "B.", so it yields the nickname.
        assertEquals("Bob", DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(member("bob", "Bob", null, "B.").getUser()));
    }

    @Test
    public void prohibitedNicknameSkipsGroupNicknameForPlainMembers() {
        Group group = new Group("g1");
        group.setOwner("carol");
        group.setProhibitedNickname(true);
        assertEquals("Bob", DisplayNameHelper.getUserDisplayNameWithGroupProhibit(member("bob", "Bob", null, "B."), group));
        // carol owns the group, so her group nickname still wins despite the prohibition, while
        // bob's is skipped.
        assertEquals("C.", DisplayNameHelper.getUserDisplayNameWithGroupProhibit(member("carol", "Carol", null, "C."), group));
        // With the group nickname skipped and no remark or nickname, the result is an empty
        // string, not the user name "bob".
        assertEquals("", DisplayNameHelper.getUserDisplayNameWithGroupProhibit(member("bob", null, null, "B."), group));
        group.setProhibitedNickname(false);
        assertEquals("B.", DisplayNameHelper.getUserDisplayNameWithGroupProhibit(member("bob", "Bob", null, "B."), group));
    }
}
