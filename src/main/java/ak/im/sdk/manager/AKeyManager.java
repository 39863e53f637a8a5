package ak.im.sdk.manager;

import ak.im.AppContext;
import ak.im.BroadcastActions;
import ak.im.module.AKey;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The security keys and the secure mode they unlock. The working key is the default software key
 * (under askey_dafault_path in the app's files) unless another is set. Secure mode is on
 * ("running_switch_on") once the working key is activated with its passcode, until it is stopped.
 */
public class AKeyManager {
    public static final String SEC_MODE_ON = "running_switch_on";
    private static final AKeyManager instance = new AKeyManager();
    private AKey workingAKey;
    private String secMode = "stop";

    public static AKeyManager getInstance() {
        return instance;
    }

    public static boolean isSecurity() {
        return SEC_MODE_ON.equals(instance.getSecMode());
    }

    public String getSecMode() {
        return secMode;
    }

    /**
     * Switches the mode and tells the screens.
     */
    public void setSecMode(Context context, String mode) {
        secMode = mode;
        context.sendBroadcast(new Intent(BroadcastActions.AKEY_STATUS_UPDATE));
        context.sendBroadcast(new Intent(BroadcastActions.ACTION_SECURITY_STATUS_CHANGED));
    }

    /**
     * The default software key, which exists once the app has made it.
     */
    public AKey checkDefaultASKey(boolean create) {
        File dir = new File(AppContext.get().getFilesDir(), "askey_dafault_path");
        if (!dir.exists() && !create) {
            return null;
        }
        dir.mkdirs();
        return new AKey(dir);
    }

    public AKey getWorkingAKey() {
        return workingAKey != null ? workingAKey : checkDefaultASKey(true);
    }

    public void setWorkingAKey(AKey key) {
        workingAKey = key;
    }

    /**
     * Activates the working key with the passcode: secure mode goes on when it is the key's.
     */
    public boolean active(String passcode) throws Exception {
        boolean ok = getWorkingAKey().active(passcode);
        if (ok) {
            setSecMode(AppContext.get(), SEC_MODE_ON);
        }
        return ok;
    }

    /**
     * The public half of the default software key's pair, made on first use.
     */
    private synchronized PublicKey softKeyPublic() throws Exception {
        File dir = checkDefaultASKey(true).getDir();
        File pub = new File(dir, "public.key");
        if (!pub.exists()) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            Files.write(pub.toPath(), pair.getPublic().getEncoded());
            Files.write(new File(dir, "private.key").toPath(), pair.getPrivate().getEncoded());
        }
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Files.readAllBytes(pub.toPath())));
    }

    /**
     * The password encrypted with the software key's public key, in Base64; null if that fails.
     */
    public String encryptPasswordByPublicKey(String password) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, softKeyPublic());
            return Base64.encodeToString(cipher.doFinal(password.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * What a new account binds of the security key (the default software key): its public key
     * (Base64) and its serial number (the first 16 hex digits of the public key's SHA-256).
     */
    public String[] bindingAkeyWhenSignUp() {
        try {
            byte[] encoded = softKeyPublic().getEncoded();
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(encoded);
            StringBuilder sn = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sn.append(String.format("%02x", digest[i]));
            }
            return new String[]{Base64.encodeToString(encoded, Base64.NO_WRAP), sn.toString()};
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{"", ""};
        }
    }
}
