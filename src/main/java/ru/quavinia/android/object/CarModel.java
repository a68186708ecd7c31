/*
 * Parcelable id-and-name pair for a car model; the parcel holds the id as an int, followed by the
 * name.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Car model of one manufacturer, from info/attrs get-car-models.
 */
public class CarModel implements Parcelable {

	private int id;
	private String name;

	public CarModel(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public CarModel(Parcel in) {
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
	 * Adapters that display items through toString show the model name; a null name gives null.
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
	 * same order writeToParcel uses.
	 */
	public static final Parcelable.Creator<CarModel> CREATOR = new Parcelable.Creator<CarModel>() {
		@Override
		public CarModel createFromParcel(Parcel source) {
			return new CarModel(source);
		}

		@Override
		public CarModel[] newArray(int size) {
			return new CarModel[size];
		}
	};
}
