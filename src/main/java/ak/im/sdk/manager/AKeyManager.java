package ak.im.sdk.manager;

import ak.im.AppContext;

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
 * The security keys. The default software key lives in the app's files under askey_dafault_path.
 */
public class AKeyManager {
    private static final AKeyManager instance = new AKeyManager();

    public static AKeyManager getInstance() {
        return instance;
    }

    /**
     * The public half of the default software key, made on first use.
     */
    private synchronized PublicKey softKeyPublic() throws Exception {
        File dir = new File(AppContext.get().getFilesDir(), "askey_dafault_path");
        File pub = new File(dir, "public.key");
        if (!pub.exists()) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            dir.mkdirs();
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
}
