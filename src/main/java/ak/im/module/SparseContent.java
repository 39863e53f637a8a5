/*
 * Message content that holds a SparseArray of strings keyed by int attribute, on top of the
 * BaseContent login and sender fields; the constructor stores the array as passed, null included,
 * while setmContentArray replaces null with an empty array.
 */
package ak.im.module;

import android.util.SparseArray;

/**
 * 保存消息的content
 *
 */
public class SparseContent extends BaseContent {

    //保存content, 以属性为主键，以内容为value的Hash
    private SparseArray<String> contentArray;

    public SparseContent(int loginTime, String senderJID, SparseArray<String> contentArray, int accountLoginTime,
                         String accountJID) {
        super(loginTime, senderJID, accountLoginTime, accountJID);
        this.contentArray = contentArray;
    }

    public SparseArray<String> getmContentArray() {
        return contentArray;
    }

    public void setmContentArray(SparseArray<String> mContentArray) {
        if (mContentArray == null) {
            this.contentArray = new SparseArray<>();
        } else {
            this.contentArray = mContentArray;
        }
    }

}
