/*
 * Rebuilds a Notice from a Parcel field by field. Parcel reads are positional, so this order must
 * match exactly the order Notice writes them; moving or adding a field on one side only shifts
 * every later value.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a Notice back in the order Notice.writeToParcel writes it.
 */
class NoticeCreator implements Parcelable.Creator<Notice> {
    @Override
    public Notice createFromParcel(Parcel parcel) {
        Notice notice = new Notice();
        notice.setId(parcel.readString());
        notice.setType(parcel.readString());
        notice.setContent(parcel.readString());
        notice.setStatus(parcel.readString());
        notice.setWith(parcel.readString());
        notice.setTime(parcel.readString());
        // The one long among the strings; reading it at another position would misalign every read
        // after it.
        notice.setTimestamp(parcel.readLong());
        notice.setDispStatus(parcel.readString());
        notice.setReadStatus(parcel.readString());
        notice.setSrc(parcel.readString());
        notice.setAvatarUrl(parcel.readString());
        return notice;
    }

    @Override
    public Notice[] newArray(int size) {
        return new Notice[size];
    }
}
