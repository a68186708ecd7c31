/*
 * Black-list row that adds name, city, age and online status to the base fields. Its parcel layout
 * is name, city, age, online as an int, then the base block, and writeToParcel writes the same
 * layout.
 */
package ru.quavinia.android.object;

import android.os.Parcel;

/**
 * Entry of the black list (request 238).
 */
public class BlockedUser extends BaseUserInfo {

	private String name;
	private String city;
	private int age;
	private boolean online;

	public BlockedUser() {
	}

	public BlockedUser(Parcel in) {
		this.name = in.readString();
		this.city = in.readString();
		this.age = in.readInt();
		this.online = in.readInt() == 1;
		// The base fields come last because writeToParcel calls writeBase after writing the
		// subclass fields; changing either order breaks the other.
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

	/**
	 * Another name for getSex, the sex string stored in the base class.
	 */
	public String getGender() {
		return getSex();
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
		writeBase(dest);
	}

	/**
	 * Rebuilds rows from a parcel through the parcel constructor, which reads the subclass fields
	 * before the base block.
	 */
	public static final Creator<BlockedUser> CREATOR = new Creator<BlockedUser>() {
		@Override
		public BlockedUser createFromParcel(Parcel source) {
			return new BlockedUser(source);
		}

		@Override
		public BlockedUser[] newArray(int size) {
			return new BlockedUser[size];
		}
	};
}
