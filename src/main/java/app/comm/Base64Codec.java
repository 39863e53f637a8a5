/*
 * Wraps Android's Base64. Encoding uses NO_WRAP, so the output has no line breaks, and decoding
 * uses the DEFAULT flags.
 */
package app.comm;

import android.util.Base64;

public class Base64Codec {
    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** Text that is not Base64 fails with an IOException (callers catch it), as in the Base64 library. */
    public static byte[] decode(String text) throws java.io.IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new java.io.IOException(e);
        }
    }

    /**
     * Bad input here surfaces as IllegalArgumentException, unlike decode(String).
     */
    public static byte[] decode(byte[] bytes) {
        return Base64.decode(bytes, Base64.DEFAULT);
    }
}
