/*
 * Holds a liked user's profile fields, interests, a note and two flags on top of BaseUserInfo. It
 * moves them through a Parcel with its own eleven fields first and the base fields after. The
 * overridden isBlocked and getBirthplace return fixed values rather than stored ones.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

public class LikedUser extends BaseUserInfo {

	private String name;
	private String avatarUrl;
	private String city;
	private String thumbnailUrl;
	private int age;
	private String status;
	private String nickname;
	private List<String> interests;
	private String note;
	private boolean online;
	private boolean verified;

	public LikedUser() {
	}

	/**
	 * Reads the eleven own fields in writeToParcel's order, then leaves the rest to readBase; a
	 * new field must take the same slot on both sides.
	 */
	public LikedUser(Parcel in) {
		this.name = in.readString();
		this.avatarUrl = in.readString();
		this.city = in.readString();
		this.thumbnailUrl = in.readString();
		this.age = in.readInt();
		this.status = in.readString();
		this.nickname = in.readString();
		this.interests = new LinkedList<>();
		// readStringList fills the empty list made just above.
		in.readStringList(interests);
		this.note = in.readString();
		this.online = in.readInt() == 1;
		this.verified = in.readInt() == 1;
		readBase(in);
	}

	@Override
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Keeps the caller's list itself; getInterests and getInterestTags both hand back that same
	 * object.
	 */
	public void setInterests(List<String> interests) {
		this.interests = interests;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	@Override
	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public List<String> getInterests() {
		return interests;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public boolean isBlocked() {
		// No blocked flag is stored for this type, so this is false for every instance.
		return false;
	}

	@Override
	public String getCity() {
		return city;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public String getBirthplace() {
		// No birthplace is stored, so callers get null and must handle it.
		return null;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public boolean isVerified() {
		return verified;
	}

	@Override
	public boolean isOnline() {
		return online;
	}

	@Override
	public String getNickname() {
		return nickname;
	}

	public String getName() {
		return name;
	}

	/**
	 * Same list object as getInterests.
	 */
	public List<String> getInterestTags() {
		return interests;
	}

	public String getNote() {
		return note;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.avatarUrl);
		dest.writeString(this.city);
		dest.writeString(this.thumbnailUrl);
		dest.writeInt(this.age);
		dest.writeString(this.status);
		dest.writeString(this.nickname);
		dest.writeStringList(this.interests);
		dest.writeString(this.note);
		dest.writeInt(this.online ? 1 : 0);
		dest.writeInt(this.verified ? 1 : 0);
		// Base fields go last, matching readBase at the end of the Parcel constructor.
		writeBase(dest);
	}

	public static final Creator<LikedUser> CREATOR = new Creator<LikedUser>() {
		@Override
		public LikedUser createFromParcel(Parcel source) {
			return new LikedUser(source);
		}

		@Override
		public LikedUser[] newArray(int size) {
			return new LikedUser[size];
		}
	};
}
