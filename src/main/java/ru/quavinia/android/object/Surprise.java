/*
 * Parcelable gift value holding an id, an image url and a coin price. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them (string, string, int), so the two must
 * change together. getCost and getPrice return the same stored price.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Gift of the catalogue that can be sent (pay/surprise): id, picture and price in coins (0 = free).
 */
public class Surprise implements Parcelable {

	private String id;
	private String imageUrl;
	private int price;

	public Surprise(String id, String imageUrl, int price) {
		this.id = id;
		this.imageUrl = imageUrl;
		this.price = price;
	}

	public Surprise(Parcel in) {
		this.id = in.readString();
		this.imageUrl = in.readString();
		this.price = in.readInt();
	}

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getPrice() {
		return price;
	}

	/** The price; gifts are grouped by it. */
	public int getCost() {
		return price;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.imageUrl);
		dest.writeInt(this.price);
	}

	/**
	 * Android rebuilds a Surprise from a Parcel through this field, which delegates to the Parcel
	 * constructor; it must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<Surprise> CREATOR = new Parcelable.Creator<Surprise>() {
		@Override
		public Surprise createFromParcel(Parcel source) {
			return new Surprise(source);
		}

		@Override
		public Surprise[] newArray(int size) {
			return new Surprise[size];
		}
	};
}
