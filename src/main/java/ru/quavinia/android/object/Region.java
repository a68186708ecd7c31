/*
 * Holds a region's code and name and parcels them as two strings, code first, which is the order
 * the Parcel constructor reads them back.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class Region implements Parcelable {

	private String code;
	private String name;

	/**
	 * Both fields stay null until the setters fill them.
	 */
	public Region() {
	}

	public Region(Parcel parcel) {
		this.code = parcel.readString();
		this.name = parcel.readString();
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(code);
		parcel.writeString(name);
	}

	public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
		@Override
		public Region createFromParcel(Parcel source) {
			return new Region(source);
		}

		@Override
		public Region[] newArray(int size) {
			return new Region[size];
		}
	};
}
