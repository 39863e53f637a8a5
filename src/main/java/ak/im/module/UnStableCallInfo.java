/*
 * Parcelable holder of a JID, a state string and a chat id for an unstable call. writeToParcel
 * writes the three strings in the order jid, state, chat id, and the creator side must read them
 * back in that order. clone builds a fresh instance through the setters instead of calling
 * Object.clone.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;

public class UnStableCallInfo implements Parcelable {
    String jid = null;
    String state = null;
    String unStableChatId =null;

    public UnStableCallInfo(String jid, String state, String unStableChatId){
        this.jid = jid;
        this.state = state;
        this.unStableChatId = unStableChatId;
    }

    public String getJID() { return jid; }
    public String getState() { return state; }
    public String getUnStableChatID() { return unStableChatId; }

    public void setJID(String mJID) { jid = mJID; }
    public void setState(String mState) { state = mState; }
    public void setUnStableChatID(String mUnstableChatID) { unStableChatId = mUnstableChatID; }

    /* Parcelable接口实现 */
    public static final Creator<UnStableCallInfo> CREATOR = new UnStableCallInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the parcel layout; any change needs the same change wherever the three
        // strings are read back.
        parcel.writeString(jid);
        parcel.writeString(state);
        parcel.writeString(unStableChatId);
    }
    @Override
    public UnStableCallInfo clone() {
        // Because super.clone is never called, no Cloneable declaration is needed and no
        // CloneNotSupportedException can arise; the copy shares the immutable strings, so changing
        // it does not change the original.
        UnStableCallInfo newInfo = new UnStableCallInfo(null, null, null);
        newInfo.setJID(jid);
        newInfo.setState(state);
        newInfo.setUnStableChatID(unStableChatId);
        return newInfo;
    }

}
