/*
 * Parcelable photo comment built from thirteen values in one constructor; only the level can
 * change later. The parcel order is fixed in both directions: id, userId, name, gender, text,
 * time, level, the status list, deleted, the small and large avatars, moderated, then strawberry,
 * with each boolean stored as an int of 1 or 0. getAvatarUrl chooses between the two avatars by
 * screen density.
 */
package ru.quavinia.android.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.utils.HasAvatar;

/**
 * Comment on a photo: author (login as user id, name, gender, account states, avatars), HTML
 * text, time, depth in the reply tree and whether it was deleted.
 */
public class Comment implements Parcelable, HasAvatar {

	private long id;
	private String userId;
	private String name;
	private String gender;
	private String text;
	private long time;
	/**
	 * The only mutable field, replaced through setLevel.
	 */
	private int level;
	private List<String> userStatus;
	private boolean deleted;
	private String avatarSmall;
	private String avatarLarge;
	private boolean moderated;
	private boolean strawberry;

	public Comment(long id, String userId, String name, String gender, String text, long time, int level,
			List<String> userStatus, boolean deleted, String avatarSmall, String avatarLarge,
			boolean moderated, boolean strawberry) {
		this.id = id;
		this.userId = userId;
		this.name = name;
		this.gender = gender;
		this.text = text;
		this.time = time;
		this.level = level;
		this.userStatus = userStatus;
		this.deleted = deleted;
		this.avatarSmall = avatarSmall;
		this.avatarLarge = avatarLarge;
		this.moderated = moderated;
		this.strawberry = strawberry;
	}

	public Comment(Parcel in) {
		id = in.readLong();
		userId = in.readString();
		name = in.readString();
		gender = in.readString();
		text = in.readString();
		time = in.readLong();
		level = in.readInt();
		// Null when a null list was written; getUserStatus covers that case.
		userStatus = in.createStringArrayList();
		deleted = in.readInt() == 1;
		avatarSmall = in.readString();
		avatarLarge = in.readString();
		moderated = in.readInt() == 1;
		strawberry = in.readInt() == 1;
	}

	public long getId() {
		return id;
	}

	/** The author's login. */
	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getGender() {
		return gender;
	}

	public String getText() {
		return text;
	}

	public long getTime() {
		return time;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public List<String> getUserStatus() {
		// Returns a new empty list for a null status, so callers can call contains without a null
		// check. Items added to that returned list are not kept.
		return userStatus != null ? userStatus : new ArrayList<String>();
	}

	public boolean isDeleted() {
		return deleted;
	}

	/** The large avatar on screens of 320 dpi or more, else the small one; each falls back to the other. */
	public String getAvatarUrl(Context context) {
		// For example, densityDpi 480 tries avatarLarge first and avatarSmall if it is null, while
		// 240 tries avatarSmall first. If both are null, the result is null.
		boolean dense = context.getResources().getDisplayMetrics().densityDpi >= 320;
		String first = dense ? avatarLarge : avatarSmall;
		return first != null ? first : (dense ? avatarSmall : avatarLarge);
	}

	/**
	 * hasAvatar returns the strawberry flag and hasDefaultAvatar returns moderated, as the other
	 * row types do.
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
		dest.writeLong(id);
		dest.writeString(userId);
		dest.writeString(name);
		dest.writeString(gender);
		dest.writeString(text);
		dest.writeLong(time);
		dest.writeInt(level);
		dest.writeStringList(userStatus);
		dest.writeInt(deleted ? 1 : 0);
		dest.writeString(avatarSmall);
		dest.writeString(avatarLarge);
		dest.writeInt(moderated ? 1 : 0);
		dest.writeInt(strawberry ? 1 : 0);
	}

	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		@Override
		public Comment createFromParcel(Parcel source) {
			return new Comment(source);
		}

		@Override
		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};
}
