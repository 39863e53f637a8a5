/*
 * The base for Bluetooth keys: it reports the key type "akey.bt" and offers a static helper that
 * streams a firmware file through MD5 and stores the hex digest back into the firmware object.
 */
package ak.im.module;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** What every Bluetooth key shares: its type, and the checksum of firmware meant for it. */
public abstract class BaseABKey extends AKey {
    @Override
    public String getType() {
        return "akey.bt";
    }

    /** Puts the MD5 (lower-case hex) of the firmware file into the firmware. */
    public static void getMD5(ABKeyFirmware firmware) throws NoSuchAlgorithmException, IOException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (InputStream in = Files.newInputStream(Paths.get(firmware.getFilePath()))) {
            byte[] buf = new byte[8192];
            // Reads 8 KB at a time, so large files are never loaded whole.
            for (int n; (n = in.read(buf)) > 0; ) {
                md5.update(buf, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            // "%02x" keeps leading zeros, so 0x05 becomes "05", and MD5's 16 bytes give 32
            // characters.
            hex.append(String.format("%02x", b));
        }
        firmware.setMd5(hex.toString());
    }
}
