/*
 * Parcelable id-and-name pair for a car manufacturer; the parcel holds the id as an int, followed
 * by the name.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Car manufacturer from info/attrs get-car-firms.
 */
public class CarFirm implements Parcelable {

	private int id;
	private String name;

	public CarFirm(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public CarFirm(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Adapters that display items through toString show the name; a null name gives null.
	 */
	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
	}

	/**
	 * Rebuilds instances through the parcel constructor, which reads the id before the name, the
	 * order writeToParcel uses.
	 */
	public static final Parcelable.Creator<CarFirm> CREATOR = new Parcelable.Creator<CarFirm>() {
		@Override
		public CarFirm createFromParcel(Parcel source) {
			return new CarFirm(source);
		}

		@Override
		public CarFirm[] newArray(int size) {
			return new CarFirm[size];
		}
	};
}
