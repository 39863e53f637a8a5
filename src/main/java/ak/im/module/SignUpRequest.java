/*
 * Lists the fields sent to create an account. All are public and start as null, and nothing here
 * checks that any is filled.
 */
package ak.im.module;

/**
 * What the app sends to create the account (JSON).
 */
public class SignUpRequest {
    public String reqId;
    public String password;
    public String userName;
    public String nickname;
    public String keydata;
    public String sn;
    public String emailAddress;
    public String weChatNickName;
    public String bdsId;
    public String thurayaId;
    public String whatsAppId;
}
