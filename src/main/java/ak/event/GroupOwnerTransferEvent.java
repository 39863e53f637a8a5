/*
 * Immutable event with four strings fixed at construction: the old and new owner's names, the
 * group's simple name and a from value, each read through its own getter; none is checked for
 * null.
 */
package ak.event;

/**
 * A group's owner changed from oldOwner to newOwner.
 */
public class GroupOwnerTransferEvent {
    private final String oldOwner;
    private final String newOwner;
    private final String groupSimpleName;
    /**
     * Stored exactly as given; its meaning is set by whoever posts the event.
     */
    private final String from;

    public GroupOwnerTransferEvent(String oldOwner, String newOwner, String groupSimpleName, String from) {
        this.oldOwner = oldOwner;
        this.newOwner = newOwner;
        this.groupSimpleName = groupSimpleName;
        this.from = from;
    }

    public String getOldOwner() {
        return oldOwner;
    }

    public String getNewOwner() {
        return newOwner;
    }

    public String getGroupSimpleName() {
        return groupSimpleName;
    }

    public String getFrom() {
        return from;
    }
}
