/*
 * Holds a user's profile as the app keeps it: identity, names, avatar URLs, organization,
 * phone-contact data and privacy switches. Most fields are plain get/set pairs with no checks, but
 * several getters turn null into an empty string so display code can join them safely.
 * getDisplayName picks the shown name from the remark, the nickname and the user name, in that
 * order. clone is shallow, so a copy shares the newGroup and labelArray lists with the original.
 */
package ak.im.module;

/**
 * 用户：用户名、JID、昵称与会话置顶时间
 */
public class User implements java.io.Serializable, Cloneable {
    private String name;
    private String JID;
    private String nickName;
    private long stick;
    private String securityPhone;
    /**
     * Has two setters, one taking a boolean and one parsing a string.
     */
    private boolean showPhoneNumber;
    private boolean screenShotPunish;
    private String akeyId;
    private long versionCode;
    private String user_role_id;
    private String remarkNickName;
    private String phone;
    private String contactName;
    private String bindingID;
    /** Whether the bound key asks for its passcode (kept with the binding id in the vCard). */
    private boolean passcodeSwitch;
    private String gender;
    private String remark;
    private String region;
    private String emailAddress;
    private String weChatNick;
    private String bdsId;
    private String thurayaId;
    private String whatsAppId;
    private String headImg;
    private String headImgOrignal;
    private String headImgThumb;
    private String detailOrgName;
    private String mOrgName;
    private String mGroup;
    private String duty;
    /**
     * Both lists are held by reference: their getters return the stored list itself, and clone
     * shares it.
     */
    private java.util.ArrayList<OrganizationBean> newGroup;
    private java.util.List<String> labelArray;
    private String contacFriend;
    private String phoneNumber;
    private String phoneName;
    private String sortLetters;

    /**
     * Leaves every field at its default: null strings and lists, 0 numbers and false flags.
     */
    public User() {
    }

    /**
     * Sets only the user name; the JID and everything else stay null.
     */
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
     * The remark, else the nickname, else the user name.
     */
    public String getDisplayName() {
        // An empty remark counts as absent, so a remark of "" falls through to the nickname.
        if (remarkNickName != null && !remarkNickName.isEmpty()) return remarkNickName;
        // Example: remark null, nickname "" and name "u1" give "u1". The result is null only when
        // every name it reaches is null or empty and the user name is null.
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
    /**
     * The role the server gave the user (the role table's role_id).
     */
    public String getUser_role_id() {
        return user_role_id;
    }

    public void setUser_role_id(String user_role_id) {
        this.user_role_id = user_role_id;
    }

    /**
     * The name the logged-in user gave this contact.
     */
    public String getRemarkNickName() {
        return remarkNickName;
    }

    public void setRemarkNickName(String remarkNickName) {
        this.remarkNickName = remarkNickName;
    }

    public String getAkeyId() {
        return akeyId;
    }

    public void setAkeyId(String akeyId) {
        this.akeyId = akeyId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The name under which the phone's contacts hold this user's number.
     */
    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * The security key bound to the account; empty when none.
     */
    public String getBindingID() {
        return bindingID;
    }

    public void setBindingID(String bindingID) {
        this.bindingID = bindingID;
    }

    /**
     * Named get rather than is; false until it is set.
     */
    public boolean getPasscodeSwitch() {
        return passcodeSwitch;
    }

    public void setPasscodeSwitch(boolean passcodeSwitch) {
        this.passcodeSwitch = passcodeSwitch;
    }

    /**
     * Whether the user lets friends see the phone number.
     */
    public boolean isShowPhoneNumber() {
        return showPhoneNumber;
    }

    /**
     * "true" or "false".
     */
    public void setShowPhoneNumber(String show) {
        // Boolean.parseBoolean ignores case and gives false for null or any text but "true", so
        // "TRUE" sets true while "yes" sets false.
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
     * The version of the user's information on the server.
     */
    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Overloads the string setter; a call with a boolean argument picks this one and stores it
     * unchanged.
     */
    public void setShowPhoneNumber(boolean showPhoneNumber) {
        this.showPhoneNumber = showPhoneNumber;
    }

    /**
     * Akeychat.Sex name: Male or Female.
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * The user's signature.
     */
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getWeChatNick() {
        return weChatNick;
    }

    public void setWeChatNick(String weChatNick) {
        this.weChatNick = weChatNick;
    }

    public String getBdsId() {
        return bdsId;
    }

    public void setBdsId(String bdsId) {
        this.bdsId = bdsId;
    }

    public String getThurayaId() {
        return thurayaId;
    }

    public void setThurayaId(String thurayaId) {
        this.thurayaId = thurayaId;
    }

    public String getWhatsAppId() {
        return whatsAppId;
    }

    public void setWhatsAppId(String whatsAppId) {
        this.whatsAppId = whatsAppId;
    }

    /**
     * Avatar path on the server.
     */
    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    /**
     * Full-size avatar URL.
     */
    public String getHeadImgOrignal() {
        return headImgOrignal;
    }

    public void setHeadImgOrignal(String headImgOrignal) {
        this.headImgOrignal = headImgOrignal;
    }

    /**
     * Avatar thumbnail URL.
     */
    public String getHeadImgThumb() {
        return headImgThumb;
    }

    public void setHeadImgThumb(String headImgThumb) {
        this.headImgThumb = headImgThumb;
    }

    /**
     * The full org path, e.g. "Head office-Sales".
     */
    public String getDetailOrgName() {
        // Returns "" for null, so callers can show or join the path without a null check.
        return detailOrgName == null ? "" : detailOrgName;
    }

    public void setDetailOrgName(String detailOrgName) {
        this.detailOrgName = detailOrgName;
    }

    /**
     * The short org name shown beside names.
     */
    public String getmOrgName() {
        // Unlike getSimpleOrgName, this returns the raw field and can be null.
        return mOrgName;
    }

    public void setmOrgName(String mOrgName) {
        this.mOrgName = mOrgName;
    }

    /**
     * The org group.
     */
    public String getmGroup() {
        // Maps null to "", like getDetailOrgName.
        return mGroup == null ? "" : mGroup;
    }

    public void setmGroup(String mGroup) {
        this.mGroup = mGroup;
    }

    public String getDuty() {
        // Also maps null to "", so a user with no duty shows an empty string.
        return duty == null ? "" : duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    /**
     * The departments the user belongs to.
     */
    public java.util.ArrayList<OrganizationBean> getNewGroup() {
        // Returned as stored, so it may be null, and changes the caller makes reach this user and
        // its clones.
        return newGroup;
    }

    public void setNewGroup(java.util.ArrayList<OrganizationBean> newGroup) {
        this.newGroup = newGroup;
    }

    /**
     * Same as getNewGroup: may be null and is the stored list itself.
     */
    public java.util.List<String> getLabelArray() {
        return labelArray;
    }

    public void setLabelArray(java.util.List<String> labelArray) {
        this.labelArray = labelArray;
    }

    /**
     * The row kind on the add-from-phone list (BroadcastActions.CONTACT_*).
     */
    public String getContacFriend() {
        return contacFriend;
    }

    public void setContacFriend(String contacFriend) {
        this.contacFriend = contacFriend;
    }

    /**
     * The number as the phone's contacts hold it.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * The name as the phone's contacts hold it.
     */
    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * The simple org name, never null (the watermark starts from it).
     */
    public String getSimpleOrgName() {
        // Reads the same field as getmOrgName but maps null to "", e.g. a user with no org gives
        // "" rather than null.
        return mOrgName == null ? "" : mOrgName;
    }

    /**
     * The name shown for a user with no nickname: the user name itself.
     */
    public static String getModifiedNickname(String name) {
        // Static and tied to no User: null becomes "", and any other name is returned unchanged.
        return name == null ? "" : name;
    }

    @Override
    public String toString() {
        // Prints only the name, JID, nickname and role; the phone, email and other fields are left
        // out.
        return "User{name=" + name + ", jid=" + JID + ", nick=" + nickName + ", role=" + user_role_id + "}";
    }

    @Override
    public User clone() {
        try {
            // Object.clone copies each field. Strings are immutable and primitives are copied by
            // value, but newGroup and labelArray are the same list objects in both users.
            return (User) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable, so it becomes an
            // AssertionError rather than a declared exception.
            throw new AssertionError(e);
        }
    }
}
