/*
 * Immutable event whose public final fields hold the group's simple name, the server's result
 * string and the requested akeyId.
 */
package ak.event;

/**
 * The server answered a group id (akeyId) change: result "success" or not.
 */
public class AkeyIdChangedEvent {
    public final String groupSimpleName;
    public final String result;
    public final String akeyId;

    public AkeyIdChangedEvent(String groupSimpleName, String result, String akeyId) {
        this.groupSimpleName = groupSimpleName;
        this.result = result;
        this.akeyId = akeyId;
    }
}
