/*
 * Immutable event wrapping one flag, fixed at construction and read through getAllow.
 */
package ak.event;

/**
 * Whether members may start votes in the group.
 */
public class AllowVoteEvent {
    private final boolean allow;

    public AllowVoteEvent(boolean allow) {
        this.allow = allow;
    }

    public boolean getAllow() {
        return allow;
    }
}
