/*
 * Immutable event carrying one support flag, fixed at construction and read through getSupport.
 */
package ak.event;

/**
 * Whether the server supports a feature (burn after reading).
 */
public class FeatureSupportEvent {
    private final boolean support;

    public FeatureSupportEvent(boolean support) {
        this.support = support;
    }

    public boolean getSupport() {
        return support;
    }
}
