/*
 * Immutable carrier of three strings fixed at construction and read through getters whose names
 * keep the fields' prefixes; the constructor checks none of them, so each may be null.
 */
package ak.event;

/**
 * The answer to adding members to a group: result, the hint to show, and who asked.
 */
public class AddMemberResultEvent {
    private final String mAddResult;
    private final String mResultHintConet;
    private final String comes;

    public AddMemberResultEvent(String mAddResult, String mResultHintConet, String comes) {
        this.mAddResult = mAddResult;
        this.mResultHintConet = mResultHintConet;
        this.comes = comes;
    }

    public String getmAddResult() {
        return mAddResult;
    }

    public String getmResultHintConet() {
        return mResultHintConet;
    }

    public String getComes() {
        return comes;
    }
}
