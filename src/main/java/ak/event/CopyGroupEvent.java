/*
 * Immutable event holding the copied group's chat key and chat type strings, set in the
 * constructor and read through getters.
 */
package ak.event;

/**
 * A group was copied: its chat (with, chat type) is to open.
 */
public class CopyGroupEvent {
    private final String with;
    private final String type;

    public CopyGroupEvent(String with, String type) {
        this.with = with;
        this.type = type;
    }

    public String getWith() {
        return with;
    }

    public String getType() {
        return type;
    }
}
