/*
 * A bean for one row of the conversation list. Each field is set separately, so a row is only as
 * current as the last setter calls made on it.
 */
package ak.im.module;

/**
 * One conversation of the list: the peer (with), its chat type, its last message (from, content,
 * timestamp as a decimal string of milliseconds) and how many received messages are unread.
 */
public class Conversation {
    private String with;
    private String from;
    private String chatType;
    /**
     * Stored as text, not a number, so parse it to long to order rows; as strings, "9000" sorts
     * after "10000".
     */
    private String timestamp;
    private String content;
    private int unreadCount;

    public String getWith() {
        return with;
    }

    public void setWith(String with) {
        this.with = with;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Stores the count exactly as given; nothing here derives it from messages, and it is 0 until
     * set.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
