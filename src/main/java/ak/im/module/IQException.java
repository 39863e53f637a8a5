/*
 * Carries why a server request failed as one of three status codes plus a message; callers read
 * status_code to tell the cases apart.
 */
package ak.im.module;

/** A request to the server that failed: offline, refused by the server, or unanswered. */
public class IQException extends Exception {
    public static final int OFFLINE = 1;
    public static final int SERVER_INTERNAL_ERR = 2;
    public static final int TIMEOUT = 3;
    public final int status_code;

    public IQException(int statusCode, String message) {
        super(message);
        this.status_code = statusCode;
    }
}
