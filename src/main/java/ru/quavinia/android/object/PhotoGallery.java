/*
 * Holds one gallery photo, built either by the four-argument constructor or empty plus setters,
 * and parcelled for handing between components. getUrl, getThumbnailUrl and getAvatar100 all read
 * avatar100, while getFullUrl and getAvatar180 read avatar180, so each setter changes every getter
 * of its field.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Photo of the paid gallery strip: id, owner login and two sizes. The url is the small
 * (avatar_100) picture, also used as the thumbnail; the full url is the avatar_180 picture.
 */
public class PhotoGallery implements Parcelable {

	private long id;
	private String login;
	private String avatar100;
	private String avatar180;

	public PhotoGallery() {
	}

	public PhotoGallery(long id, String login, String avatar100, String avatar180) {
		this.id = id;
		this.login = login;
		this.avatar100 = avatar100;
		this.avatar180 = avatar180;
	}

	public PhotoGallery(Parcel in) {
		this.id = in.readLong();
		this.login = in.readString();
		this.avatar100 = in.readString();
		this.avatar180 = in.readString();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLogin() {
		return login;
	}

	public String getAvatar100() {
		return avatar100;
	}

	public String getAvatar180() {
		return avatar180;
	}

	public String getUrl() {
		return avatar100;
	}

	/**
	 * Overwrites avatar100, so getThumbnailUrl and getAvatar100 return the new value as well.
	 */
	public void setUrl(String url) {
		this.avatar100 = url;
	}

	public String getThumbnailUrl() {
		return avatar100;
	}

	public String getFullUrl() {
		return avatar180;
	}

	/**
	 * Overwrites avatar180, so getAvatar180 returns the same new value.
	 */
	public void setFullUrl(String fullUrl) {
		this.avatar180 = fullUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order id, login, avatar100, avatar180 must match the Parcel constructor exactly, since
		// fields are read back by position.
		dest.writeLong(this.id);
		dest.writeString(this.login);
		dest.writeString(this.avatar100);
		dest.writeString(this.avatar180);
	}

	public static final Parcelable.Creator<PhotoGallery> CREATOR = new Parcelable.Creator<PhotoGallery>() {
		@Override
		public PhotoGallery createFromParcel(Parcel source) {
			return new PhotoGallery(source);
		}

		@Override
		public PhotoGallery[] newArray(int size) {
			return new PhotoGallery[size];
		}
	};
}
