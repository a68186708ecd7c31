/*
 * Extends User with an active flag, a device string and a platform string, parcelled after all of
 * User's fields. Reading and writing both go through the superclass first, so the three extras sit
 * at the end of the parcel.
 */
package ru.quavinia.android.object;

import android.os.Parcel;

import java.util.ArrayList;

public class UserCommon extends User {

	private boolean active;
	private String device;
	private String platform;

	public UserCommon() {
	}

	public UserCommon(Parcel parcel) {
		super(parcel);
		active = parcel.readByte() != 0;
		device = parcel.readString();
		platform = parcel.readString();
	}

	/**
	 * Takes active, device and platform right after city, then passes the rest to User in User's
	 * own order.
	 */
	public UserCommon(String userId, String name, short age, String city, boolean active,
			String device, String platform, Long lastSeenTime, String avatarSmall,
			String avatarLarge, String country, String regionName, String status,
			String relationship, String education, String job, boolean online, int visits,
			boolean verified, ArrayList<String> interests, String about, boolean favorite,
			boolean visible, boolean newUser, boolean canMessage, boolean premium, int rating, int photoCount,
			int friendCount, String bio) {
		super(userId, name, age, city, lastSeenTime, avatarSmall, avatarLarge, country, regionName,
				status, relationship, education, job, online, visits, verified, interests, about, favorite, visible, newUser, canMessage, premium, rating, photoCount, friendCount, bio);
		this.active = active;
		this.device = device;
		this.platform = platform;
	}

	public boolean isActive() {
		return active;
	}

	public String getDevice() {
		return device;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		parcel.writeByte((byte) (active ? 1 : 0));
		parcel.writeString(device);
		parcel.writeString(platform);
	}

	public LastSeenType getPlatformType() {
		// A null platform becomes "" because switching on a null String throws
		// NullPointerException. Matching is exact, so "ios" gives IOS, but "iOS" or null give
		// NONE.
		switch (platform == null ? "" : platform) {
			case "winphone":
				return LastSeenType.WINPHONE;
			case "ios":
				return LastSeenType.IOS;
			case "android":
				return LastSeenType.ANDROID;
			default:
				return LastSeenType.NONE;
		}
	}

	public enum LastSeenType {
		NONE, ANDROID, IOS, WINPHONE;
	}

	/**
	 * Replaces User.CREATOR for this class and builds UserCommon. It must only read parcels
	 * written by UserCommon.writeToParcel, which carry the three extra fields.
	 */
	public static final Creator<User> CREATOR = new Creator<User>() {

		@Override
		public User createFromParcel(Parcel in) {
			return new UserCommon(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

}
