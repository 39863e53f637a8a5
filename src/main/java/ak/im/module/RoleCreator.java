/*
 * Creates Role objects for Android's Parcel mechanism: createFromParcel hands the Parcel to Role's
 * own constructor, and newArray sizes arrays for batch reads.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Role.CREATOR: a Role carries nothing through a Parcel, so it comes back empty.
 */
final class RoleCreator implements Parcelable.Creator<Role> {
    @Override
    public Role createFromParcel(Parcel in) {
        return new Role(in);
    }

    @Override
    public Role[] newArray(int size) {
        return new Role[size];
    }
}
