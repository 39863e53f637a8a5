/*
 * Immutable event naming the changed member in a public final field.
 */
package ak.event;

/**
 * A member of a group changed (joined, left, changed role).
 */
public class MemberChangedEvent {
    public final String memberName;

    public MemberChangedEvent(String memberName) {
        this.memberName = memberName;
    }
}
