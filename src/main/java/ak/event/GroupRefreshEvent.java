package ak.event;

/**
 * The groups are to be shown afresh.
 */
public class GroupRefreshEvent {
}
