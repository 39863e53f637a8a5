/*
 * Looks up an installed package's signatures and hashes the first one with SHA-1, giving 40
 * lower-case hex digits. Any failure, such as an unknown package, gives null.
 */
package ak.im.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/**
 * The signing certificate of an installed package, as the hex of its SHA-1; null when unknown.
 */
public class SignatureUtils {
    public static String getSignature(Context context, String packageName) {
        try {
            android.content.pm.Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) return null;
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray())) {
                // %02x on a byte prints its unsigned value, so -1 becomes "ff" and 10 becomes
                // "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
