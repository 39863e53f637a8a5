/*
 * Parcel reads are positional. Adding, dropping or reordering a value in Group.writeToParcel
 * without the same change here shifts every later read. Booleans travel as strings and are parsed
 * back, and the two member maps travel as serialized ConcurrentHashMaps.
 */
package ak.im.module;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads a Group back in the order Group.writeToParcel writes it.
 */
class GroupCreator implements Parcelable.Creator<Group> {
    @SuppressWarnings("unchecked")
    @Override
    public Group createFromParcel(Parcel in) {
        Group group = new Group();
        group.setName(in.readString());
        group.setNickName(in.readString());
        group.createTime = in.readString();
        group.setOwner(in.readString());
        group.setHeadImg(in.readParcelable(Bitmap.class.getClassLoader()));
        // The cast is unchecked, so a map of another type shows up only when its entries are used.
        group.setMemberList((ConcurrentHashMap<String, GroupUser>) in.readSerializable());
        group.setmGroupManagerMap((ConcurrentHashMap<String, GroupUser>) in.readSerializable());
        group.setAkeyId(in.readString());
        // Boolean.parseBoolean gives true only for "true", ignoring case; null or any other text
        // gives false.
        group.setAllowSearchByAkeyId(Boolean.parseBoolean(in.readString()));
        // This is the only long in the stream, so it must be read with readLong at exactly this
        // position.
        group.setmVersionCode(in.readLong());
        group.setAvatarUrl(in.readString());
        group.setNews(in.readString());
        group.setSecurity(Boolean.parseBoolean(in.readString()));
        group.setPushStatus(Boolean.parseBoolean(in.readString()));
        group.setOnlyOwnerVoice(Boolean.parseBoolean(in.readString()));
        group.setOnlyAudio(Boolean.parseBoolean(in.readString()));
        group.setPubilcGroup(Boolean.parseBoolean(in.readString()));
        return group;
    }

    @Override
    public Group[] newArray(int size) {
        return new Group[size];
    }
}
