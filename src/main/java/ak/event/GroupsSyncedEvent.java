package ak.event;

/**
 * The user's groups were read afresh from the server; a group info screen shows its group again.
 */
public class GroupsSyncedEvent {
}
