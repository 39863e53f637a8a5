/*
 * Immutable event pairing a result string with a hint string, both public final.
 */
package ak.event;

/**
 * The result of a group operation and the hint to show.
 */
public class ResultEvent {
    public final String result;
    public final String hint;

    public ResultEvent(String result, String hint) {
        this.result = result;
        this.hint = hint;
    }
}
