/*
 * Immutable event with one int limit, fixed at construction and read through getCount.
 */
package ak.event;

/**
 * The largest member count a group may have.
 */
public class GroupMaxCountEvent {
    private final int count;

    public GroupMaxCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
