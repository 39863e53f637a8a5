/*
 * Immutable event naming the removed member and the group's simple name, both fixed at
 * construction and read through getters; neither is checked for null.
 */
package ak.event;

/**
 * A member was removed from a group.
 */
public class GroupMemberRemovedEvent {
    private final String memberName;
    private final String groupSimpleName;

    public GroupMemberRemovedEvent(String memberName, String groupSimpleName) {
        this.memberName = memberName;
        this.groupSimpleName = groupSimpleName;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getGroupSimpleName() {
        return groupSimpleName;
    }
}
