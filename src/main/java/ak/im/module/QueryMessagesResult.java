/*
 * Returns one page of chat messages with the server's total count. The list is kept as given, not
 * copied, so changes the caller makes to it show through the getter.
 */
package ak.im.module;

import java.util.List;

/**
 * A page of messages the server gave and how many there are in all.
 */
public class QueryMessagesResult {
    private final List<ChatMessage> mChatMsgs;
    private final long totalCount;

    public QueryMessagesResult(List<ChatMessage> chatMsgs, long totalCount) {
        this.mChatMsgs = chatMsgs;
        this.totalCount = totalCount;
    }

    public List<ChatMessage> getmChatMsgs() {
        return mChatMsgs;
    }

    public long getTotalCount() {
        return totalCount;
    }
}
