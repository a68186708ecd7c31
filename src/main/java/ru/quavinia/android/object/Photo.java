/*
 * Holds one album photo as plain mutable fields that a parser fills through setters and screens
 * read through getters, and moves it between Android components as a Parcelable. Several setter
 * and getter names are aliases over one field (id, albumName, photoBig, description, allowRate,
 * hidden, strawberry), so whichever alias is called last wins. Two answers are derived rather than
 * stored: the display url falls back to the 540 px size, and approval combines the approved flag,
 * the moderated flag and the reject reason. writeToParcel and the Parcel constructor must keep
 * exactly the same field order and the same nine-entry boolean array, since the parcel carries no
 * field names.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Photo of a user's album (user/photos): sizes 100…540 and big, album, counters, moderation and
 * privacy flags. The title shown under a photo is its description.
 */
public class Photo implements Parcelable {

	/**
	 * Written by either setId or setPhotoId; both assign this one field.
	 */
	private long id;
	private String albumId;
	private String albumName;
	private String url;
	private String photo100;
	private String photo180;
	private String photo360;
	private String photo540;
	private String photoBig;
	private String description;
	/**
	 * Any non-empty value marks the photo as blocked and turns off the moderated path of
	 * isApproved.
	 */
	private String rejectReason;
	private String comment;
	private int width;
	private int height;
	private long likesCount;
	private long commentsCount;
	private boolean commentsEnabled;
	/**
	 * Written by setLikesEnabled, setRatingEnabled and setAllowRate and read by isLikesEnabled and
	 * isRatingEnabled; all five share this one flag.
	 */
	private boolean allowRate;
	/**
	 * Read under three names (isHidden, isPrivate, getAccessMode) and written by setHidden or
	 * setAccessMode.
	 */
	private boolean hidden;
	/**
	 * Set through setIntimate or setStrawberry and read by isIntimate.
	 */
	private boolean strawberry;
	private boolean others;
	private boolean liked;
	private boolean moderated;
	private boolean approved;
	private boolean avatar;

	/**
	 * Empty instance for a parser to fill through setters; strings stay null, numbers zero and
	 * flags false until set.
	 */
	public Photo() {
	}

	public Photo(Parcel in) {
		id = in.readLong();
		albumId = in.readString();
		albumName = in.readString();
		url = in.readString();
		photo100 = in.readString();
		photo180 = in.readString();
		photo360 = in.readString();
		photo540 = in.readString();
		photoBig = in.readString();
		description = in.readString();
		rejectReason = in.readString();
		comment = in.readString();
		width = in.readInt();
		height = in.readInt();
		likesCount = in.readLong();
		commentsCount = in.readLong();
		// The nine flags travel as one boolean array in the order commentsEnabled, allowRate,
		// hidden, strawberry, others, liked, moderated, approved, avatar, matching writeToParcel.
		// readBooleanArray requires the stored length to equal this array's length, so adding a
		// flag means growing both sides together.
		boolean[] flags = new boolean[9];
		in.readBooleanArray(flags);
		commentsEnabled = flags[0];
		allowRate = flags[1];
		hidden = flags[2];
		strawberry = flags[3];
		others = flags[4];
		liked = flags[5];
		moderated = flags[6];
		approved = flags[7];
		avatar = flags[8];
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPhotoId(long photoId) {
		this.id = photoId;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumName = albumTitle;
	}

	/** The url given with setUrl, else the 540 px size. */
	public String getUrl() {
		// Only null falls back: a url set to an empty string is returned as is. For example, url
		// null with photo540 set gives the 540 px link; with both null the result is null.
		return url != null ? url : photo540;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPhoto100(String photo100) {
		this.photo100 = photo100;
	}

	public void setPhoto180(String photo180) {
		this.photo180 = photo180;
	}

	public void setPhoto360(String photo360) {
		this.photo360 = photo360;
	}

	public void setPhoto540(String photo540) {
		this.photo540 = photo540;
	}

	public void setPhotoBig(String photoBig) {
		this.photoBig = photoBig;
	}

	public void setBigUrl(String bigUrl) {
		this.photoBig = bigUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Title and description are one field, so setTitle and setDescription overwrite each other.
	 */
	public String getTitle() {
		return description;
	}

	public void setTitle(String title) {
		this.description = title;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public long getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(long likesCount) {
		this.likesCount = likesCount;
	}

	public long getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(long commentsCount) {
		this.commentsCount = commentsCount;
	}

	public boolean isCommentsEnabled() {
		return commentsEnabled;
	}

	public void setCommentsEnabled(boolean commentsEnabled) {
		this.commentsEnabled = commentsEnabled;
	}

	/** Whether others may like (rate) the photo. */
	public boolean isLikesEnabled() {
		return allowRate;
	}

	public void setLikesEnabled(boolean likesEnabled) {
		this.allowRate = likesEnabled;
	}

	public boolean isRatingEnabled() {
		return allowRate;
	}

	public void setRatingEnabled(boolean ratingEnabled) {
		this.allowRate = ratingEnabled;
	}

	public void setAllowRate(boolean allowRate) {
		this.allowRate = allowRate;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/** Hidden photos are private: only contacts allowed by the owner see them. */
	public boolean isPrivate() {
		return hidden;
	}

	/** The access mode is whether the photo is hidden. */
	public boolean getAccessMode() {
		return hidden;
	}

	public void setAccessMode(boolean hidden) {
		this.hidden = hidden;
	}

	/** Intimate ("strawberry") photo. */
	public boolean isIntimate() {
		return strawberry;
	}

	public void setIntimate(boolean intimate) {
		this.strawberry = intimate;
	}

	public void setStrawberry(boolean strawberry) {
		this.strawberry = strawberry;
	}

	public void setOthers(boolean others) {
		this.others = others;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isModerated() {
		return moderated;
	}

	public void setModerated(boolean moderated) {
		this.moderated = moderated;
	}

	/** Rejected by moderation. */
	public boolean isBlocked() {
		// TextUtils.isEmpty treats null and "" alike, so a photo with no reason or an empty reason
		// is not blocked.
		return !TextUtils.isEmpty(rejectReason);
	}

	/** Set as approved, or moderated without a reject reason. */
	public boolean isApproved() {
		// Example: approved false, moderated true and rejectReason null gives true; the same with
		// any non-empty reason gives false; approved true gives true whatever the reason, because
		// the || short-circuits before the moderation check.
		return approved || (moderated && !isBlocked());
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}

	public boolean isAvatar() {
		return avatar;
	}

	public void setAvatar(boolean avatar) {
		this.avatar = avatar;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(albumId);
		dest.writeString(albumName);
		dest.writeString(url);
		dest.writeString(photo100);
		dest.writeString(photo180);
		dest.writeString(photo360);
		dest.writeString(photo540);
		dest.writeString(photoBig);
		dest.writeString(description);
		dest.writeString(rejectReason);
		dest.writeString(comment);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeLong(likesCount);
		dest.writeLong(commentsCount);
		// Builds the array in the same order the Parcel constructor unpacks it; reordering here
		// silently swaps flags on the reading side.
		dest.writeBooleanArray(new boolean[]{commentsEnabled, allowRate, hidden, strawberry, others,
				liked, moderated, approved, avatar});
	}

	/**
	 * Lets the platform rebuild Photo objects and arrays from a parcel; createFromParcel simply
	 * delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
		@Override
		public Photo createFromParcel(Parcel source) {
			return new Photo(source);
		}

		@Override
		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};
}
