/*
 * Sends a search switch to the phonesearch element through SettingIQ: phoneSearch picks which
 * search it concerns and value carries the setting. It reads a SettingSetResponse back. The reply
 * provider is registered when the class is loaded, and parseResult sets success from a return code
 * of 0 and keeps the new versioncode.
 */
package app.smack;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Turns finding the user by phone number (phoneSearch) or by account id "on" or "off" on the
 * server; the reply tells whether it was applied and the private info's new version.
 */
public class SetPhoneSearchStanza extends SettingIQ {
    static final String ELEMENT = "phonesearch";

    static {
        ProviderManager.addIQProvider(ELEMENT, PREFIX + ELEMENT, new Provider<>(SetPhoneSearchStanza::new));
    }

    private boolean success;
    private long versionCode;

    SetPhoneSearchStanza() {
        super(ELEMENT);
    }

    public SetPhoneSearchStanza(String jid, String value, boolean phoneSearch, boolean query) {
        super(ELEMENT, Akeychat.SearchSwitchRequest.newBuilder().setPhoneSearch(phoneSearch).setValue(value).build());
        // SettingIQ makes every request a set; query turns this one into a get. The change comes
        // after the super constructor, so the request bytes stay the same.
        if (query) {
            setType(Type.get);
        }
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
