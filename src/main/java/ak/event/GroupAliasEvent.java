/*
 * Immutable event holding the group's simple name and the alias now set, both public final.
 */
package ak.event;

/**
 * The user's alias in a group was set to alias.
 */
public class GroupAliasEvent {
    public final String simpleName;
    public final String alias;

    public GroupAliasEvent(String simpleName, String alias) {
        this.simpleName = simpleName;
        this.alias = alias;
    }
}
