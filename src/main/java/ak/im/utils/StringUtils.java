package ak.im.utils;

public class StringUtils {
    /**
     * Null, empty, or only whitespace.
     */
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().isEmpty();
    }
}
