/*
 * Holds the short user info as fields that a parser fills through setters, and passes it between
 * components as a Parcelable. The parcel writes and reads the fields in one fixed order.
 * photosCount is a boxed Long so it can be absent, and the money string travels together with a
 * separate hasMoney flag.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Short user info from user/info (login, name, avatar, zodiac, vip flag, photo count and, when
 * the server sends it, the balance).
 */
public class ProfileAdditional implements Parcelable {

	private String login;
	private String name;
	private String avatar;
	private String zodiac;
	private String vip;
	private Long photosCount;
	private String money;
	private boolean hasMoney;

	public ProfileAdditional() {
	}

	public ProfileAdditional(Parcel in) {
		this.login = in.readString();
		this.name = in.readString();
		this.avatar = in.readString();
		this.zodiac = in.readString();
		this.vip = in.readString();
		// readValue with Long's class loader returns null when null was written, so an unknown
		// photo count stays null instead of turning into zero.
		this.photosCount = (Long) in.readValue(Long.class.getClassLoader());
		this.money = in.readString();
		this.hasMoney = in.readInt() == 1;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setZodiac(String zodiac) {
		this.zodiac = zodiac;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public void setPhotosCount(Long photosCount) {
		this.photosCount = photosCount;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setHasMoney(boolean hasMoney) {
		this.hasMoney = hasMoney;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.login);
		dest.writeString(this.name);
		dest.writeString(this.avatar);
		dest.writeString(this.zodiac);
		dest.writeString(this.vip);
		// writeValue records the type along with the value, which lets a null count survive the
		// round trip.
		dest.writeValue(this.photosCount);
		dest.writeString(this.money);
		// Encoded as 1 or 0; the reader treats only 1 as true.
		dest.writeInt(this.hasMoney ? 1 : 0);
	}

	public static final Parcelable.Creator<ProfileAdditional> CREATOR = new Parcelable.Creator<ProfileAdditional>() {
		@Override
		public ProfileAdditional createFromParcel(Parcel source) {
			return new ProfileAdditional(source);
		}

		@Override
		public ProfileAdditional[] newArray(int size) {
			return new ProfileAdditional[size];
		}
	};
}
