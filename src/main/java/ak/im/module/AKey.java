/*
 * Models a security key; the base class is the software key, whose state lives as files in dir.
 * public.key yields the serial number, while the files salt and passcode hold the hashed passcode.
 * setPasscode writes a fresh random salt and the hash, active recomputes the hash with the stored
 * salt and compares the two, and clearPasscode deletes both files so hasPasscode turns false.
 * Subclasses override getType for hardware keys.
 */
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

    /** The key's kind: "akey.sw" for the software key; hardware keys say their own. */
    public String getType() {
        return "akey.sw";
    }

    /**
     * The software key's serial number: the first 16 hex digits of its public key's SHA-256; empty
     * before the key pair is made.
     */
    public String getSerialNumber() {
        File pub = new File(dir, "public.key");
        if (!pub.exists()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(pub.toPath()));
            StringBuilder sn = new StringBuilder();
            // Eight bytes make 16 hex digits; for example, a digest starting 0x0a 0xff gives
            // "0aff…".
            for (int i = 0; i < 8; i++) {
                sn.append(String.format("%02x", digest[i]));
            }
            return sn.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether this is the key the app works with now. */
    public boolean isWorking() {
        // Compares references, so an equal but separate AKey object is not the working key.
        return ak.im.sdk.manager.AKeyManager.getInstance().getWorkingAKey() == this;
    }

    public boolean hasPasscode() {
        return new File(dir, "passcode").exists();
    }

    public void setPasscode(String passcode) throws IOException {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        dir.mkdirs();
        // The salt is written first, and hasPasscode checks only the passcode file, so the key
        // counts as having a passcode only after both writes succeed.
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
        // isEqual's running time does not depend on where the arrays first differ. A missing salt
        // or passcode file, for example after clearPasscode, throws IOException.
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
