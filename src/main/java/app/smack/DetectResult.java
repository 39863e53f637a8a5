/*
 * Carries a result code and a display text, fixed once built. isNamingError recognises 404, the
 * only code it treats as an unknown account name.
 */
package app.smack;

/**
 * The outcome of a login step or an environment check: a code (0 success) and a text to show.
 */
public class DetectResult {
    public final int code;
    public final String description;

    public DetectResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * The account name was not found: a toast suffices.
     */
    public static boolean isNamingError(int code) {
        return code == 404;
    }
}
