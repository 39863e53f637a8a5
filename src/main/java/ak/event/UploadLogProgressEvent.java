/*
 * Immutable event with one int percent; the constructor does not limit it to the range 0 to 100.
 */
package ak.event;

/**
 * How far the log upload got, in percent.
 */
public class UploadLogProgressEvent {
    private final int precent;

    public UploadLogProgressEvent(int precent) {
        this.precent = precent;
    }

    public int getPrecent() {
        return precent;
    }
}
