/*
 * Holds a user, a name, a numeric priority, and primary and secondary string values; the name, the
 * user and both values carry marker annotations from ak.annotation, while the priority carries
 * none.
 */
package ak.im.module;

import ak.annotation.NameField;
import ak.annotation.PrimaryValueField;
import ak.annotation.SecondaryValueField;
import ak.annotation.UserField;

public class PriorityUser {
    @NameField
    private String mName;
    private long mPriority;
    @UserField
    private User mUser;
    @PrimaryValueField
    public String mPrimaryValue = "0";
    @SecondaryValueField
    public String mSecondaryValue = "0";

    /**
     * Sets only the primary value here; the secondary value keeps its "0" default, and the name,
     * priority and user stay null or 0 until set.
     */
    public PriorityUser(String mPrimaryValue) {
        this.mPrimaryValue = mPrimaryValue;
    }

    public String getmName() {
        return mName;
    }

    public long getmPriority() {
        return mPriority;
    }

    public User getmUser() {
        return mUser;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmPriority(long mPriority) {
        this.mPriority = mPriority;
    }

    public void setmUser(User mUser) {
        this.mUser = mUser;
    }

}
