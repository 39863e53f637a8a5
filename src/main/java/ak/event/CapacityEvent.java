package ak.event;

/**
 * A group's cloud-drive capacity (used, total) as it came, or whether a group's sign-in is switched on.
 */
public class CapacityEvent {
    private final Object b;

    public CapacityEvent(boolean b) {
        this.b = b;
    }

    public CapacityEvent(java.util.Map.Entry<Long, Long> b) {
        this.b = b;
    }

    @SuppressWarnings("unchecked")
    public <T> T getB() {
        return (T) b;
    }
}
