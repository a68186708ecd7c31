/*
 * Holds one contact entry (a numeric kind, a string value and an active flag) and carries it
 * across Android Parcels. The Parcel constructor reads the fields back in the exact order
 * writeToParcel writes them.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileContact implements Parcelable {

    private int kind;
    private String value;
    private boolean active;

    /**
     * Contacts built without a flag start active.
     */
    public ProfileContact(int kind, String value) {
        this(kind, value, true);
    }

    public ProfileContact(int kind, String value, boolean active) {
        this.kind = kind;
        this.value = value;
        this.active = active;
    }

    public ProfileContact(Parcel in) {
        this.kind = in.readInt();
        this.value = in.readString();
        // The flag travels as an int, with 1 for true; any other stored value reads back as false.
        this.active = in.readInt() == 1;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(kind);
        parcel.writeString(value);
        parcel.writeInt(active ? 1 : 0);
    }

    /**
     * Parcel APIs such as readTypedList use this to rebuild entries, as ProfileContacts does for
     * its list.
     */
    public static final Creator<ProfileContact> CREATOR = new Creator<ProfileContact>() {

        @Override
        public ProfileContact createFromParcel(Parcel in) {
            return new ProfileContact(in);
        }

        @Override
        public ProfileContact[] newArray(int size) {
            return new ProfileContact[size];
        }
    };

    /** The contact value, a profile url for the social networks. */
    public String getUrl() {
        return value;
    }
}
