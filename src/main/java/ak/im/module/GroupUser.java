/*
 * Wraps a User with a group nickname. The display name and pinyin prefer that nickname and fall
 * back to the user's own name. The pinyin is a stored copy that changes only when updatePinYin or
 * refreshPY runs.
 */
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
        // An empty nickname counts as no nickname, the same as null.
        return mNickname == null || mNickname.isEmpty() ? user.getDisplayName() : mNickname;
    }
    /**
     * The user's own nickname (not the one in the group).
     */
    public String getUserNickname() {
        return user.getNickName();
    }

    /**
     * Null until updatePinYin or refreshPY runs. Changing the nickname does not update it, so call
     * refreshPY afterwards.
     */
    private String pinYin;

    /**
     * Keeps the pinyin of the name shown for the member, for sorting the member list.
     */
    public void updatePinYin(String displayName) {
        this.pinYin = ak.im.utils.PinyinUtil.getPingYin(displayName);
    }

    public String getPinYin() {
        return pinYin;
    }

    public String getName() {
        return user.getName();
    }

    public void refreshPY() {
        updatePinYin(getDisplayName());
    }
}
