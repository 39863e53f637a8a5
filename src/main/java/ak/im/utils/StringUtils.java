/*
 * String helpers; hexToString rebuilds text from pairs of hex digits, read as UTF-8 bytes.
 */
package ak.im.utils;

public class StringUtils {
    /**
     * Null, empty, or only whitespace.
     */
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * The text whose UTF-8 bytes the hex digits spell.
     */
    public static String hexToString(String hex) {
        // An odd length drops the last digit, and a non-hex pair throws NumberFormatException;
        // "4869" gives the bytes 0x48 and 0x69, which is "Hi".
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static String getEmptyString() {
        return "";
    }
}
