/*
 * Message content that keeps a SparseArray of content strings keyed by int attribute, plus times
 * and security strings, on top of the BaseContent login and sender fields. The constructor stores
 * the given array as passed, while setmContentArray swaps null for an empty array.
 */
package ak.im.module;

import android.util.SparseArray;

/**
 * 定时加密消息内容
 *
 */
public class TimedSecureContent extends BaseContent {

    //保存content, 以属性为主键，以内容为value的Hash
    private SparseArray<String> contentArray;
    private String times;
    private String security;

    public TimedSecureContent(int loginTime, String senderJID, SparseArray<String> contentArray, int accountLoginTime,
                              String accountJID) {
        super(loginTime, senderJID, accountLoginTime, accountJID);
        // A null array is stored as is here, unlike in setmContentArray, so getmContentArray can
        // return null until the setter runs; times and security stay null until their setters are
        // called.
        this.contentArray = contentArray;
    }

    public SparseArray<String> getmContentArray() {
        return contentArray;
    }

    public String getmSecurity() {
        return security;
    }

    public String getmTimes() {
        return times;
    }

    public void setmContentArray(SparseArray<String> mContentArray) {
        if (mContentArray == null) {
            this.contentArray = new SparseArray<>();
        } else {
            this.contentArray = mContentArray;
        }
    }

    public void setmSecurity(String mSecurity) {
        this.security = mSecurity;
    }

    public void setmTimes(String mTimes) {
        this.times = mTimes;
    }

}
