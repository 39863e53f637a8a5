/*
 * Caches every security key met in one concurrent map keyed by path. It hands out a working key
 * that falls back to the default software key, and it holds the secure mode as a string that every
 * change broadcasts. Unbinding goes to the server as a protobuf IQ, while the binding id and
 * passcode switch live as fields of the user's vCard. The default key's folder also holds an RSA
 * pair, made on first use; its public half encrypts passwords and is sent at sign-up.
 */
package ak.im.sdk.manager;

import ak.im.AppContext;
import ak.im.BroadcastActions;
import ak.im.module.AKey;
import ak.im.module.ConnectionDisconnectedException;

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
    /**
     * isSecurity compares against this exact string, so "stop" and any other value count as off.
     */
    public static final String SEC_MODE_ON = "running_switch_on";
    private static final AKeyManager instance = new AKeyManager();
    /**
     * Null means the default software key is used; see getWorkingAKey.
     */
    private AKey workingAKey;
    /** The keys met so far, by path (the software key's folder name, a device's address). */
    private final java.util.Map<String, AKey> keys = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Held in memory only, so each new process starts with secure mode off until active succeeds.
     */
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
        // Both broadcasts go out on every call, even when the mode did not change.
        context.sendBroadcast(new Intent(BroadcastActions.AKEY_STATUS_UPDATE));
        context.sendBroadcast(new Intent(BroadcastActions.ACTION_SECURITY_STATUS_CHANGED));
    }

    /**
     * The default software key, which exists once the app has made it.
     */
    public AKey checkDefaultASKey(boolean create) {
        // With create false, a missing folder yields null, so callers can test for the key without
        // making it.
        File dir = new File(AppContext.get().getFilesDir(), "askey_dafault_path");
        if (!dir.exists() && !create) {
            return null;
        }
        dir.mkdirs();
        // compute runs atomically, so concurrent callers share one AKey. A cached key is kept only
        // while its folder matches the current one; otherwise a fresh AKey replaces it.
        return keys.compute("askey_dafault_path", (p, key) -> key != null && key.getDir().equals(dir) ? key : new AKey(dir));
    }

    public AKey getAKey(String path) {
        if ("abkey".equals(path)) {
            // The Bluetooth key has one fixed entry, made on first request and reused afterwards.
            return keys.computeIfAbsent(path, p -> new ak.im.module.ABKey());
        }
        // Any other path only returns a key already cached, or null when none was met.
        return "askey_dafault_path".equals(path) ? checkDefaultASKey(true) : keys.get(path);
    }

    /**
     * The keys at hand: the software key, and the Bluetooth, TF and USB keys that are attached.
     */
    public java.util.List<AKey> getAKeys() {
        java.util.List<AKey> list = new java.util.ArrayList<>();
        list.add(checkDefaultASKey(true));
        AKey bt = getAKey("abkey");
        // getAKey fills the "abkey" entry with an ABKey, which this cast relies on; the key is
        // listed only when lookForABKey finds it.
        if (((ak.im.module.ABKey) bt).lookForABKey()) {
            list.add(bt);
        }
        for (AKey key : ak.im.module.StorageAKey.attached()) {
            // Entries are keyed by type then serial with no separator. computeIfAbsent keeps the
            // first object seen, so later scans hand back that same instance with its state.
            list.add(keys.computeIfAbsent(key.getType() + key.getSerialNumber(), p -> key));
        }
        return list;
    }

    /**
     * 1 when the key is the one bound to the logged-in user (binding id "type_serial"), else 0.
     */
    public int judgeAKeyBinding(AKey key) {
        ak.im.module.User me = ContactManager.getInstance().getUserMe();
        // A key of type T and serial S matches only the binding id "T_S"; when no user is logged
        // in the result is also 0.
        return me != null && (key.getType() + "_" + key.getSerialNumber()).equals(me.getBindingID()) ? 1 : 0;
    }

    /**
     * Unbinds the working key on the server, after a Bluetooth key itself agreed (with the passcode);
     * false when refused.
     */
    public boolean unbinding(String passcode) throws ConnectionDisconnectedException {
        AKey key = getWorkingAKey();
        // Only a Bluetooth key is asked, with the passcode; other keys go straight to the server,
        // with force off.
        if (key instanceof ak.im.module.ABKey && !((ak.im.module.ABKey) key).unbind(passcode)) {
            return false;
        }
        return requestUnbind(key, false);
    }

    /**
     * Clears the binding on the server (force: whichever key is bound), then here: binding id,
     * passcode switch, secure mode and the working key.
     */
    public boolean forceUnbindABKey(boolean force) {
        AKey key = getWorkingAKey();
        try {
            // If the device is offline or the server refuses, every local setting stays as it was,
            // so local state is cleared only after the server agreed.
            if (!requestUnbind(key, force)) {
                return false;
            }
        } catch (ConnectionDisconnectedException e) {
            return false;
        }
        ak.im.module.User me = ContactManager.getInstance().getUserMe();
        me.setBindingID("");
        me.setPasscodeSwitch(false);
        // Makes a single try, and a failed vCard write does not stop the local unbinding.
        updateUserAkeyRelatedInfo(1);
        setSecMode(AppContext.get(), "stop");
        if (key instanceof ak.im.module.ABKey) {
            ((ak.im.module.ABKey) key).disconnectABKey(false);
        }
        setWorkingAKey(null);
        ContactManager.getInstance().setUserMe(me);
        return true;
    }

    private boolean requestUnbind(AKey key, boolean force) throws ConnectionDisconnectedException {
        // A missing connection is thrown rather than returned, so callers can tell offline apart
        // from a refusal.
        if (ConnectionManager.getInstance().getConnection() == null) {
            throw new ConnectionDisconnectedException();
        }
        try {
            com.asim.protobuf.Akeychat.AKeyUnbindResponse response = com.asim.protobuf.Akeychat.AKeyUnbindResponse.parseFrom(
                    app.smack.ProtobufIQ.request("akeyunbind", "http://akey.im/protocol/xmpp/iq/akeyunbind",
                            com.asim.protobuf.Akeychat.AKeyUnbindRequest.newBuilder().setBindingId(key.getType() + "_" + key.getSerialNumber())
                                    .setForce(force).build(), org.jivesoftware.smack.packet.IQ.Type.set));
            // Return code 0 is the only success; timeouts, send errors and unparsable replies are
            // logged below and give false.
            return response.getResult().getReturnCode() == 0;
        } catch (Exception e) {
            ak.im.utils.Logger.w("AKeyManager", "unbinding failed:" + e);
            return false;
        }
    }

    /**
     * Writes the logged-in user's binding id and passcode switch into their vCard on the server,
     * trying up to that many times; whether it was kept.
     */
    public static boolean updateUserAkeyRelatedInfo(int tries) {
        ak.im.module.User me = ContactManager.getInstance().getUserMe();
        // Stops at the first saved vCard. With tries 3, at most three load-and-save rounds run,
        // and tries of 0 or less returns false at once.
        for (int i = 0; i < tries; i++) {
            try {
                org.jivesoftware.smackx.vcardtemp.VCardManager vcards =
                        org.jivesoftware.smackx.vcardtemp.VCardManager.getInstanceFor(ConnectionManager.getInstance().getConnection());
                // The user's own vCard is loaded first, so saving it keeps its other fields.
                org.jivesoftware.smackx.vcardtemp.packet.VCard vcard = vcards.loadVCard();
                vcard.setField("BINDINGID", me.getBindingID() == null ? "" : me.getBindingID());
                vcard.setField("PASSCODESWITCH", String.valueOf(me.getPasscodeSwitch()));
                vcards.saveVCard(vcard);
                return true;
            } catch (Exception e) {
                ak.im.utils.Logger.w("AKeyManager", "vCard not saved:" + e);
            }
        }
        return false;
    }

    /** A user's binding id and passcode switch from their vCard on the server. */
    static void loadUserAkeyRelatedInfo(ak.im.module.User user) {
        try {
            org.jivesoftware.smackx.vcardtemp.packet.VCard vcard = org.jivesoftware.smackx.vcardtemp.VCardManager
                    .getInstanceFor(ConnectionManager.getInstance().getConnection())
                    .loadVCard(org.jxmpp.jid.impl.JidCreate.entityBareFrom(user.getJID()));
            // A missing BINDINGID becomes empty and a missing PASSCODESWITCH parses as false; when
            // the load fails, the user is left as it was.
            user.setBindingID(vcard.getField("BINDINGID") == null ? "" : vcard.getField("BINDINGID"));
            user.setPasscodeSwitch(Boolean.parseBoolean(vcard.getField("PASSCODESWITCH")));
        } catch (Exception e) {
            ak.im.utils.Logger.w("AKeyManager", "vCard not loaded:" + e);
        }
    }

    public AKey getWorkingAKey() {
        // With no key set, the default software key is returned, and its folder is created on
        // demand.
        return workingAKey != null ? workingAKey : checkDefaultASKey(true);
    }

    public void setWorkingAKey(AKey key) {
        workingAKey = key;
    }

    /**
     * Activates the working key with the passcode: secure mode goes on when it is the key's.
     */
    public boolean active(String passcode) throws Exception {
        // Errors from the key's check propagate; a false result or an exception leaves the mode
        // unchanged.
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
        // The method is synchronized so that two first callers cannot each generate a pair and
        // overwrite the other's files.
        File dir = checkDefaultASKey(true).getDir();
        File pub = new File(dir, "public.key");
        // A pair is made only when public.key is missing, and private.key is written beside it in
        // the same folder.
        if (!pub.exists()) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            Files.write(pub.toPath(), pair.getPublic().getEncoded());
            Files.write(new File(dir, "private.key").toPath(), pair.getPrivate().getEncoded());
        }
        // The stored bytes are the key's X.509 encoding, read back through X509EncodedKeySpec on
        // every call.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Files.readAllBytes(pub.toPath())));
    }

    /**
     * The password encrypted with the software key's public key, in Base64; null if that fails.
     */
    public String encryptPasswordByPublicKey(String password) {
        try {
            // PKCS#1 v1.5 padding takes 11 bytes, so the 1024-bit key made here encrypts at most
            // 128 - 11 = 117 bytes, and a longer UTF-8 password throws and yields null. The
            // padding is random, so each call gives a different string.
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
            return new String[]{Base64.encodeToString(encoded, Base64.NO_WRAP), checkDefaultASKey(true).getSerialNumber()};
        } catch (Exception e) {
            e.printStackTrace();
            // Two empty strings on failure let callers index the array without a null check.
            return new String[]{"", ""};
        }
    }

    /**
     * Locks: secure mode ends until the passcode is entered again (a link opened "cloaked" asks it).
     */
    public void maybeStartLock() {
        // Only a running secure mode is stopped, so no broadcasts go out when it is already off.
        if (isSecurity()) setSecMode(ak.im.AppContext.get(), "stop");
    }
}
