package ak.event;

/**
 * The rules for finding users by phone number changed.
 */
public class SearchSwitchUpdateEvent {
}
