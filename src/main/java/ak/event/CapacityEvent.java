/*
 * Untyped holder: a boolean is boxed to Boolean, or a Map.Entry is kept as given.
 */
package ak.event;

/**
 * A group's cloud-drive capacity (used, total) as it came, or whether a group's sign-in is switched on.
 */
public class CapacityEvent {
    private final Object value;

    public CapacityEvent(boolean value) {
        this.value = value;
    }

    public CapacityEvent(java.util.Map.Entry<Long, Long> value) {
        this.value = value;
    }

    /**
     * The cast is unchecked: asking for the wrong type throws ClassCastException at the caller's
     * assignment.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        return (T) value;
    }
}
