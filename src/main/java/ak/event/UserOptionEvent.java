/*
 * Immutable event pairing an option number with its new on or off state, both fixed at
 * construction.
 */
package ak.event;

/**
 * One of the privacy options changed elsewhere: option 1..7 (read receipts, burn receipts, show
 * phone, receipt label, id search, phone search, screenshot punishment) and its new state.
 */
public class UserOptionEvent {
    /**
     * Not checked against the range 1 to 7; any int is stored as given.
     */
    private final int mOption;
    private final boolean mOptionState;

    public UserOptionEvent(int option, boolean state) {
        mOption = option;
        mOptionState = state;
    }

    public int getmOption() {
        return mOption;
    }

    public boolean ismOptionState() {
        return mOptionState;
    }
}
