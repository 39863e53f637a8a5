/*
 * Builds the security-phone request as a SettingIQ set IQ and reads its reply. With requestCode
 * true the server is asked for a code, and the reply's reqId is kept; the later request sends that
 * reqId together with the code. The class registers its reply provider when it is loaded, and
 * parseResult sets success from a return code of 0.
 */
package app.smack;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * The account's security phone: with requestCode the server texts a code to it and answers the
 * request's id; otherwise the code and that id unbind the phone. Refusals come as error IQs.
 */
public class SecurityPhoneStanza extends SettingIQ {
    static final String ELEMENT = "securityphone";

    static {
        ProviderManager.addIQProvider(ELEMENT, PREFIX + ELEMENT, new Provider<>(SecurityPhoneStanza::new));
    }

    private boolean success;
    private String resultReqId;

    SecurityPhoneStanza() {
        super(ELEMENT);
    }

    public SecurityPhoneStanza(String jid, String code, String reqId, boolean requestCode) {
        // A null code or reqId is sent as an empty string, since protobuf builder setters reject
        // null.
        super(ELEMENT, Akeychat.SecurityPhoneRequest.newBuilder().setRequestCode(requestCode)
                .setCode(code == null ? "" : code).setReqId(reqId == null ? "" : reqId).build());
    }

    @Override
    void parseResult(byte[] result) throws Exception {
        Akeychat.SecurityPhoneResponse response = Akeychat.SecurityPhoneResponse.parseFrom(result);
        success = response.getResult().getReturnCode() == 0;
        // The reqId is kept whatever the return code is.
        resultReqId = response.getReqId();
    }

    public boolean isSuccess() {
        return success;
    }

    public String getResult_reqId() {
        return resultReqId;
    }
}
