package ak.im.module;

/**
 * A topic a chat opens on; data is handed to the chat screen.
 */
public class TopicParser {
    public String data;
}
