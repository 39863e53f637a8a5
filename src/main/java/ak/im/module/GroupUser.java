package ak.im.module;

import java.io.Serializable;

/**
 * A member of a group: the user and the nickname used in the group.
 */
public class GroupUser implements Serializable {
    private final User user;
    private String mNickname;

    public GroupUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public String getmNickname() {
        return mNickname;
    }

    public void setmNickname(String nickname) {
        this.mNickname = nickname;
    }

    /**
     * The nickname in the group, else the user's own display name.
     */
    public String getDisplayName() {
        return mNickname == null || mNickname.isEmpty() ? user.getDisplayName() : mNickname;
    }
}
