/*
 * Mutable privacy and notification settings: receipt switches, phone-number visibility and search
 * switches, a notice-sound switch, four counts, an id number and a DLP level string. Every field
 * has a getter and a setter, and toString lists all fifteen fields. Most switches start enabled,
 * while showPhoneNums, publicSwitch and touchId start false, and the four counts each default to
 * 5.
 */
package ak.im.module;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

public class PrivacyConfig {
    /**
     * These defaults hold until a setter overwrites them, so a fresh config has receipts on, phone
     * numbers hidden and both kinds of search allowed.
     */
    private boolean destroyReceipts = true;
    private boolean recvAndReadReceipts = true;
    private boolean showReceipts = true;
    private boolean showPhoneNums = false;
    private boolean searchAsimIds = true;
    private boolean searchPhoneNums = true;
    private boolean messageNoticeVoice = true;
    /**
     * Has no initializer, so it stays false until setPublicSwitch is called.
     */
    private boolean publicSwitch;
    /**
     * The four counts each start at 5, and their setters accept any long, including zero or
     * negative values, because no range is checked.
     */
    private long noShotCount = 5;
    private long remoteDestroyCount = 5;
    private long unstableCount = 5;
    private long sipCount = 5;
    /**
     * Stays null until setIdNO is called; no default is supplied.
     */
    private String idNO;
    private String userDLPLevel;
    /**
     * Has no initializer, so it stays false until setTouchId is called.
     */
    private boolean touchId;

    public String getIdNO() {
        return idNO;
    }

    public long getNoShotCount() {
        return noShotCount;
    }

    public long getRemoteDestroyCount() {
        return remoteDestroyCount;
    }

    public long getSipCount() {
        return sipCount;
    }

    public long getUnstableCount() {
        return unstableCount;
    }

    @NotNull
    public String getUserDLPLevel(){
        // Replaces a null or empty level with "NO_CONFIDENTIAL" and stores it, so this @NotNull
        // getter never returns null; toString reads the field directly and shows null until this
        // getter has run once.
        if(TextUtils.isEmpty(userDLPLevel)){
            userDLPLevel = "NO_CONFIDENTIAL";
        }
        return userDLPLevel;
    }

    public boolean isDestroyReceipts() {
        return destroyReceipts;
    }

    public boolean isMessageNoticeVoice() {
        return messageNoticeVoice;
    }

    public boolean isPublicSwitch() {
        return publicSwitch;
    }

    public boolean isRecvAndReadReceipts() {
        return recvAndReadReceipts;
    }

    public boolean isSearchAsimIds() {
        return searchAsimIds;
    }

    public boolean isSearchPhoneNums() {
        return searchPhoneNums;
    }

    public boolean isShowPhoneNums() {
        return showPhoneNums;
    }

    public boolean isShowReceipts() {
        return showReceipts;
    }

    public boolean isTouchId() {
        return touchId;
    }

    public void setDestroyReceipts(boolean destroyReceipts) {
        this.destroyReceipts = destroyReceipts;
    }

    public void setIdNO(String idNO) {
        this.idNO = idNO;
    }

    public void setMessageNoticeVoice(boolean messageNoticeVoice) {
        this.messageNoticeVoice = messageNoticeVoice;
    }

    public void setNoShotCount(long noShotCount) {
        this.noShotCount = noShotCount;
    }

    public void setPublicSwitch(boolean publicSwitch) {
        this.publicSwitch = publicSwitch;
    }

    public void setRecvAndReadReceipts(boolean recvAndReadReceipts) {
        this.recvAndReadReceipts = recvAndReadReceipts;
    }

    public void setRemoteDestroyCount(long remoteDestroyCount) {
        this.remoteDestroyCount = remoteDestroyCount;
    }

    public void setSearchAsimIds(boolean searchAsimIds) {
        this.searchAsimIds = searchAsimIds;
    }

    public void setSearchPhoneNums(boolean searchPhoneNums) {
        this.searchPhoneNums = searchPhoneNums;
    }

    public void setShowPhoneNums(boolean showPhoneNums) {
        this.showPhoneNums = showPhoneNums;
    }

    public void setShowReceipts(boolean showReceipts) {
        this.showReceipts = showReceipts;
    }

    public void setSipCount(long sipCount) {
        this.sipCount = sipCount;
    }

    public void setTouchId(boolean touchId) {
        this.touchId = touchId;
    }

    public void setUnstableCount(long unstableCount) {
        this.unstableCount = unstableCount;
    }

    public void setUserDLPLevel(String userDLPLevel) {
        // Accepts null or empty; the next call to getUserDLPLevel substitutes the default.
        this.userDLPLevel = userDLPLevel;
    }

    @Override
    public String toString() {
        return "PrivacyConfig{" +
                "destroyReceipts=" + destroyReceipts +
                ", recvAndReadReceipts=" + recvAndReadReceipts +
                ", showReceipts=" + showReceipts +
                ", showPhoneNums=" + showPhoneNums +
                ", searchAsimIds=" + searchAsimIds +
                ", searchPhoneNums=" + searchPhoneNums +
                ", messageNoticeVoice=" + messageNoticeVoice +
                ", publicSwitch=" + publicSwitch +
                ", noShotCount=" + noShotCount +
                ", remoteDestroyCount=" + remoteDestroyCount +
                ", unstableCount=" + unstableCount +
                ", sipCount=" + sipCount +
                ", idNO='" + idNO + '\'' +
                ", userDLPLevel='" + userDLPLevel + '\'' +
                ", touchId=" + touchId +
                '}';
    }
}
