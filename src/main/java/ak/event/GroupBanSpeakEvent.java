/*
 * Immutable event exposing the affected group as a public final field.
 */
package ak.event;

/**
 * The members a group forbids to speak changed.
 */
public class GroupBanSpeakEvent {
    public final ak.im.module.Group group;

    public GroupBanSpeakEvent(ak.im.module.Group group) {
        this.group = group;
    }
}
