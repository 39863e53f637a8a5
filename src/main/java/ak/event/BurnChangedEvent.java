package ak.event;

/**
 * A group's burn-after-reading setting changed.
 */
public class BurnChangedEvent {
    private final ak.im.module.Group g;

    public BurnChangedEvent(ak.im.module.Group g) {
        this.g = g;
    }

    public ak.im.module.Group getG() {
        return g;
    }
}
