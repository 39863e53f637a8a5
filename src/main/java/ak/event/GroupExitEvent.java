/*
 * Immutable event holding the group's simple name and the kind of exit as an int.
 */
package ak.event;

/**
 * The user left a group: 1 quit, 2 removed, 3 group destroyed.
 */
public class GroupExitEvent {
    private final String mGroupSimpleName;
    /**
     * The constructor accepts any int without checking; only 1, 2 and 3 have the meanings listed
     * above.
     */
    private final int mEventType;

    public GroupExitEvent(String mGroupSimpleName, int mEventType) {
        this.mGroupSimpleName = mGroupSimpleName;
        this.mEventType = mEventType;
    }

    public String getmGroupSimpleName() {
        return mGroupSimpleName;
    }

    public int getmEventType() {
        return mEventType;
    }
}
