/*
 * Carries the HTTP status in the public final field code, beside the server's text, so callers can
 * branch on the status.
 */
package ak.im.module;

/**
 * An HTTP request the server refused: the status code, and the server's text as the message.
 */
public class AKHttpException extends Exception {
    public final int code;

    public AKHttpException(int code, String message) {
        super(message);
        this.code = code;
    }
}
