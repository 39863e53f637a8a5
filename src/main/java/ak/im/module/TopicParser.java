/*
 * Finds hashtag-style topics in text and carries a topic's data to the chat screen.
 */
package ak.im.module;

/**
 * A topic a chat opens on; data is handed to the chat screen.
 */
public class TopicParser {
    public String data;

    /**
     * The first topic ("#topic#") in the text; null when there is none.
     */
    public static String findTopic(String text) {
        // The first character after # must be neither # nor a space, so "#a b#" matches but "# a#"
        // and "##" do not.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("#[^#\\s][^#]*#").matcher(text);
        return m.find() ? m.group() : null;
    }
}
