package ak.event;

/**
 * The group info screen is to be shown afresh.
 */
public class GroupRefreshEvent2 {
}
