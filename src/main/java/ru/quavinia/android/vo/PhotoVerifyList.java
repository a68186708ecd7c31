/*
 * Gson model of a list of photos under verification, each with an image URL, an accepted flag and
 * a timestamp string.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import ru.quavinia.android.utils.TimeUtils;

public class PhotoVerifyList {
	@SerializedName("photos")
	private List<PhotoVerify> photos;

	public List<PhotoVerify> getPhotos() {
		// Throws NullPointerException if the reply had no photos key.
		return Collections.unmodifiableList(photos);
	}
	
	public class PhotoVerify {
		@SerializedName("photo_url")
		private String photoUrl;
		
		@SerializedName("accepted")
		private boolean accepted;
		
		@SerializedName("tms")
		private String timestamp;

		public String getPhotoUrl() {
			return photoUrl;
		}

		public boolean isAccepted() {
			return accepted;
		}

		public long getTimestamp() {
			// The stored string is parsed by TimeUtils on every call.
			return TimeUtils.parseTimestamp(timestamp);
		}
	}
}
