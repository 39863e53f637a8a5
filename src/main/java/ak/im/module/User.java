package ak.im.module;

/**
 * 用户：用户名、JID、昵称与会话置顶时间
 */
public class User implements java.io.Serializable {
    private String name;
    private String JID;
    private String nickName;
    private long stick;
    private String securityPhone;
    private boolean showPhoneNumber;
    private boolean screenShotPunish;
    private String akeyId;
    private long versionCode;

    public User() {
    }

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJID() {
        return JID;
    }

    public void setJID(String JID) {
        this.JID = JID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * The nickname, or the user name when there is none.
     */
    public String getDisplayName() {
        return nickName == null || nickName.isEmpty() ? name : nickName;
    }

    /**
     * When the conversation with this user was pinned; 0 when it is not.
     */
    public long getStick() {
        return stick;
    }

    public void setStick(long stick) {
        this.stick = stick;
    }

    /**
     * The phone the account's sensitive operations are confirmed with; empty when none is bound.
     */
    public String getSecurityPhone() {
        return securityPhone;
    }

    public void setSecurityPhone(String securityPhone) {
        this.securityPhone = securityPhone;
    }

    /**
     * Whether friends see the phone number.
     */
    public boolean isShowPhoneNumber() {
        return showPhoneNumber;
    }

    /**
     * "true" or "false".
     */
    public void setShowPhoneNumber(String show) {
        this.showPhoneNumber = Boolean.parseBoolean(show);
    }

    /**
     * Whether a screenshot in a single chat is punished.
     */
    public boolean isScreenShotPunish() {
        return screenShotPunish;
    }

    public void setScreenShotPunish(boolean screenShotPunish) {
        this.screenShotPunish = screenShotPunish;
    }

    /**
     * The account id people find the user by.
     */
    public String getAkeyId() {
        return akeyId;
    }

    public void setAkeyId(String akeyId) {
        this.akeyId = akeyId;
    }

    /**
     * The version of the user's information on the server.
     */
    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    private String bindingID;

    /**
     * The security key bound to the user (e.g. "akey.sw..."); empty when none.
     */
    public String getBindingID() {
        return bindingID;
    }

    public void setBindingID(String bindingID) {
        this.bindingID = bindingID;
    }
}
