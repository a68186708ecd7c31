/*
 * Immutable parcelable holding three public final strings that callers read directly. Both the
 * parcel constructor and writeToParcel use the order name, url, place.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contest button of a profile (menu entry: title, url, place).
 */
public class Contest implements Parcelable {

	public final String name;
	public final String url;
	public final String place;

	public Contest(String name, String url, String place) {
		this.name = name;
		this.url = url;
		this.place = place;
	}

	public Contest(Parcel in) {
		this.name = in.readString();
		this.url = in.readString();
		this.place = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.url);
		dest.writeString(this.place);
	}

	/**
	 * Rebuilds instances from a parcel by reading name, url and place in the order writeToParcel
	 * wrote them.
	 */
	public static final Parcelable.Creator<Contest> CREATOR = new Parcelable.Creator<Contest>() {
		@Override
		public Contest createFromParcel(Parcel source) {
			return new Contest(source);
		}

		@Override
		public Contest[] newArray(int size) {
			return new Contest[size];
		}
	};
}
