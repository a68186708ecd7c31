/*
 * Holds one person's map marker data: login, name, sex, avatar and coordinates. It implements
 * ClusterItem, so a clustering manager from the Maps utility library can group nearby markers
 * through getPosition. It also implements HasAvatar through two flags and Parcelable through a
 * fixed field order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import ru.quavinia.android.utils.HasAvatar;

/**
 * Person shown on the search map at a position.
 */
public class OnMapPerson implements Parcelable, ClusterItem, HasAvatar {

	private String login;
	private String name;
	private String sex;
	private String avatar;
	private double latitude;
	private double longitude;
	private boolean strawberry;
	private boolean moderated;

	public OnMapPerson(String login, String name, String sex, String avatar, double latitude, double longitude,
			boolean strawberry, boolean moderated) {
		this.login = login;
		this.name = name;
		this.sex = sex;
		this.avatar = avatar;
		this.latitude = latitude;
		this.longitude = longitude;
		this.strawberry = strawberry;
		this.moderated = moderated;
	}

	public OnMapPerson(Parcel in) {
		// Arguments evaluate left to right, so the reads follow the constructor order: login,
		// name, sex, avatar, latitude, longitude, strawberry, moderated. This matches
		// writeToParcel. Unlike Comment, strawberry comes before moderated here.
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readDouble(),
				in.readDouble(), in.readInt() == 1, in.readInt() == 1);
	}

	public String getLogin() {
		return login;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getAvatar() {
		return avatar;
	}

	@Override
	public LatLng getPosition() {
		// Builds a new LatLng on every call; LatLng clamps latitude to the range -90 to 90 and
		// wraps longitude into the range -180 to 180.
		return new LatLng(latitude, longitude);
	}

	/**
	 * hasAvatar returns the strawberry flag and hasDefaultAvatar returns moderated.
	 */
	@Override
	public boolean hasAvatar() {
		return strawberry;
	}

	@Override
	public boolean hasDefaultAvatar() {
		return moderated;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(login);
		dest.writeString(name);
		dest.writeString(sex);
		dest.writeString(avatar);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(strawberry ? 1 : 0);
		dest.writeInt(moderated ? 1 : 0);
	}

	public static final Parcelable.Creator<OnMapPerson> CREATOR = new Parcelable.Creator<OnMapPerson>() {
		@Override
		public OnMapPerson createFromParcel(Parcel source) {
			return new OnMapPerson(source);
		}

		@Override
		public OnMapPerson[] newArray(int size) {
			return new OnMapPerson[size];
		}
	};
}
