/*
 * Carries one gallery-eligible photo as three values that a parser sets and a picker reads, and
 * passes it between components as a Parcelable. getUrl returns the preview and getFullUrl the full
 * picture; getters and setters use different names for the same fields, for example setPhotoId
 * pairs with getId.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Own photo that can be put into the paid gallery: photo id, preview (avatar_100) and full
 * (avatar_180) picture.
 */
public class PhotoAvailableGallery implements Parcelable {

	private long photoId;
	private String preview;
	private String full;

	public PhotoAvailableGallery() {
	}

	public PhotoAvailableGallery(Parcel in) {
		this.photoId = in.readLong();
		this.preview = in.readString();
		this.full = in.readString();
	}

	public long getId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public String getUrl() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getFullUrl() {
		return full;
	}

	public void setFull(String full) {
		this.full = full;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order id, preview, full must match the Parcel constructor, which reads the fields
		// back by position only.
		dest.writeLong(this.photoId);
		dest.writeString(this.preview);
		dest.writeString(this.full);
	}

	public static final Parcelable.Creator<PhotoAvailableGallery> CREATOR = new Parcelable.Creator<PhotoAvailableGallery>() {
		@Override
		public PhotoAvailableGallery createFromParcel(Parcel source) {
			return new PhotoAvailableGallery(source);
		}

		@Override
		public PhotoAvailableGallery[] newArray(int size) {
			return new PhotoAvailableGallery[size];
		}
	};
}
