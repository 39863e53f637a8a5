/*
 * Rebuilds an UnStableCallInfo from three strings read in a row. Java evaluates arguments left to
 * right, so the reads land on jid, state and unStableChatId in that order.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an UnStableCallInfo back in the order it is written: jid, state, unStableChatId.
 */
class UnStableCallInfoCreator implements Parcelable.Creator<UnStableCallInfo> {
    @Override
    public UnStableCallInfo createFromParcel(Parcel in) {
        return new UnStableCallInfo(in.readString(), in.readString(), in.readString());
    }

    @Override
    public UnStableCallInfo[] newArray(int size) {
        return new UnStableCallInfo[size];
    }
}
