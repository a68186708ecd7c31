/*
 * Parcelable pair of key and value strings with no other logic; the parcel holds the key, then the
 * value. The values never change after construction because there are no setters.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Key/value pair, e.g. one gallery filter that comet gallery_add data must match.
 */
public class Entity implements Parcelable {

	private String key;
	private String value;

	public Entity(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public Entity(Parcel in) {
		this.key = in.readString();
		this.value = in.readString();
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.key);
		dest.writeString(this.value);
	}

	/**
	 * Rebuilds pairs through the parcel constructor, reading the key before the value.
	 */
	public static final Parcelable.Creator<Entity> CREATOR = new Parcelable.Creator<Entity>() {
		@Override
		public Entity createFromParcel(Parcel source) {
			return new Entity(source);
		}

		@Override
		public Entity[] newArray(int size) {
			return new Entity[size];
		}
	};
}
