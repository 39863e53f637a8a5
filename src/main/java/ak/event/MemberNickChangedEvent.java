/*
 * Immutable event holding the group's simple name and the member's name, both public final and set
 * in the constructor.
 */
package ak.event;

/**
 * A member's nickname in a group changed.
 */
public class MemberNickChangedEvent {
    public final String groupSimpleName;
    public final String memberName;

    public MemberNickChangedEvent(String groupSimpleName, String memberName) {
        this.groupSimpleName = groupSimpleName;
        this.memberName = memberName;
    }
}
