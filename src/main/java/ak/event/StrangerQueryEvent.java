/*
 * Immutable event holding the stranger's JID in a public final field.
 */
package ak.event;

/**
 * Ask the server about the stranger with this JID.
 */
public class StrangerQueryEvent {
    public final String jid;

    public StrangerQueryEvent(String jid) {
        this.jid = jid;
    }
}
