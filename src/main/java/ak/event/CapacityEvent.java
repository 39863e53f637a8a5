package ak.event;

/**
 * Whether a group's sign-in is switched on.
 */
public class CapacityEvent {
    private final boolean b;

    public CapacityEvent(boolean b) {
        this.b = b;
    }

    public boolean getB() {
        return b;
    }
}
