/*
 * Immutable event exposing the updated group as a public final field.
 */
package ak.event;

/**
 * A group was updated from the server.
 */
public class GroupUpdatedEvent {
    public final ak.im.module.Group group;

    public GroupUpdatedEvent(ak.im.module.Group group) {
        this.group = group;
    }
}
