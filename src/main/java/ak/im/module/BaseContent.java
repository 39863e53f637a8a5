/*
 * The base of message contents: it stores the sender's JID and login time and the account's JID
 * and login time, all set once by the constructor and visible to subclasses.
 */
package ak.im.module;

/**
 * 消息content的基类：发送者与账号，以及各自的登录时间
 */
public class BaseContent {
    protected int loginTime;
    protected String senderJID;
    protected int accountLoginTime;
    protected String accountJID;

    public BaseContent(int loginTime, String senderJID, int accountLoginTime, String accountJID) {
        this.loginTime = loginTime;
        this.senderJID = senderJID;
        this.accountLoginTime = accountLoginTime;
        this.accountJID = accountJID;
    }
}
