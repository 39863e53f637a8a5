/*
 * Sends one key and value as a set IQ to the server's noticeset element through SettingIQ, and
 * reads a SettingSetResponse back. Its reply provider is registered when the class is loaded.
 * parseResult sets success from a return code of 0 and keeps the versioncode, which reads 0 until
 * a reply has been parsed.
 */
package app.smack;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Sets one notice setting (e.g. the push sound) on the server; the reply tells whether it was
 * applied and the private info's new version.
 */
public class SetNoticeStanza extends SettingIQ {
    static final String ELEMENT = "noticeset";

    static {
        ProviderManager.addIQProvider(ELEMENT, PREFIX + ELEMENT, new Provider<>(SetNoticeStanza::new));
    }

    private boolean success;
    private long versionCode;

    SetNoticeStanza() {
        super(ELEMENT);
    }

    public SetNoticeStanza(String key, String value) {
        super(ELEMENT, Akeychat.NoticeSetRequest.newBuilder().setKey(key).setValue(value).build());
    }

    @Override
    void parseResult(byte[] result) throws Exception {
        Akeychat.SettingSetResponse response = Akeychat.SettingSetResponse.parseFrom(result);
        success = response.getResult().getReturnCode() == 0;
        versionCode = response.getVersioncode();
    }

    public boolean isSuccess() {
        return success;
    }

    public long getVersionCode() {
        return versionCode;
    }
}
