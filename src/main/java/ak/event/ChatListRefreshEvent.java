/*
 * Immutable event: the conversation key, plus flags telling receivers whether to re-sort the list
 * and whether to scroll it.
 */
package ak.event;

/**
 * The conversation list is to be read afresh (with: the one changed, null for all).
 */
public class ChatListRefreshEvent {
    public final String with;
    public final boolean needSort;
    public final boolean needScroll;

    public ChatListRefreshEvent(String with, boolean needSort, boolean needScroll) {
        this.with = with;
        this.needSort = needSort;
        this.needScroll = needScroll;
    }
}
