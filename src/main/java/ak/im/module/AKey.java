package ak.im.module;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * A security key. The software key keeps its files in a folder: its key pair, and its passcode
 * as a salted SHA-256 hash once one is set.
 */
public class AKey {
    private File dir;

    public AKey() {
    }

    public AKey(File dir) {
        this.dir = dir;
    }

    public File getDir() {
        return dir;
    }

    public boolean hasPasscode() {
        return new File(dir, "passcode").exists();
    }

    public void setPasscode(String passcode) throws IOException {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        dir.mkdirs();
        Files.write(new File(dir, "salt").toPath(), salt);
        Files.write(new File(dir, "passcode").toPath(), hash(salt, passcode));
    }

    /**
     * Forgets the passcode (a PIN reset): the next activation sets a new one.
     */
    public void clearPasscode() {
        new File(dir, "passcode").delete();
        new File(dir, "salt").delete();
    }

    /**
     * Whether the passcode is the key's.
     */
    public boolean active(String passcode) throws IOException {
        byte[] salt = Files.readAllBytes(new File(dir, "salt").toPath());
        return MessageDigest.isEqual(hash(salt, passcode), Files.readAllBytes(new File(dir, "passcode").toPath()));
    }

    private static byte[] hash(byte[] salt, String passcode) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(passcode.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
