/*
 * Favourites row that adds name, city, age, online status and a favorite flag to the base fields.
 * Its parcel layout is name, city, age, online, favorite (both booleans as ints), then the base
 * block, and writeToParcel writes it in the same order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;

/**
 * Entry of the favourites list (request 237). It is a favourite until toggled off.
 */
public class FavoriteUser extends BaseUserInfo {

	private String name;
	private String city;
	private int age;
	private boolean online;
	/**
	 * A new object starts as a favourite; the parcel constructor replaces this with the parcelled
	 * value.
	 */
	private boolean favorite = true;

	public FavoriteUser() {
	}

	public FavoriteUser(Parcel in) {
		this.name = in.readString();
		this.city = in.readString();
		this.age = in.readInt();
		this.online = in.readInt() == 1;
		// The favorite flag is read after online and before the base block, matching
		// writeToParcel.
		this.favorite = in.readInt() == 1;
		readBase(in);
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isFavorite() {
		return favorite;
	}

	/**
	 * Changes only this object's flag; nothing else is updated.
	 */
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.city);
		dest.writeInt(this.age);
		dest.writeInt(this.online ? 1 : 0);
		dest.writeInt(this.favorite ? 1 : 0);
		writeBase(dest);
	}

	/**
	 * Rebuilds rows through the parcel constructor, which reads the subclass fields before the
	 * base block.
	 */
	public static final Creator<FavoriteUser> CREATOR = new Creator<FavoriteUser>() {
		@Override
		public FavoriteUser createFromParcel(Parcel source) {
			return new FavoriteUser(source);
		}

		@Override
		public FavoriteUser[] newArray(int size) {
			return new FavoriteUser[size];
		}
	};
}
