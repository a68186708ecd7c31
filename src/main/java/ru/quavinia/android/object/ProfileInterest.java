/*
 * Holds one interest entry whose three values are set once by a constructor and only read
 * afterwards. The Parcel constructor reads id, type and name in the same order writeToParcel
 * writes them, so both sides must change together.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Interest on a profile (interest_id, interest_type, interest).
 */
public class ProfileInterest implements Parcelable {

	private int id;
	private String type;
	private String name;

	public ProfileInterest(int id, String type, String name) {
		this.id = id;
		this.type = type;
		this.name = name;
	}

	public ProfileInterest(Parcel in) {
		this.id = in.readInt();
		this.type = in.readString();
		this.name = in.readString();
	}

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.type);
		dest.writeString(this.name);
	}

	/**
	 * createFromParcel delegates to the Parcel constructor and newArray only allocates an empty
	 * array.
	 */
	public static final Parcelable.Creator<ProfileInterest> CREATOR = new Parcelable.Creator<ProfileInterest>() {
		@Override
		public ProfileInterest createFromParcel(Parcel source) {
			return new ProfileInterest(source);
		}

		@Override
		public ProfileInterest[] newArray(int size) {
			return new ProfileInterest[size];
		}
	};
}
