/*
 * Parcelable record of a support request: a long id, a category name, the text and an in-progress
 * flag. The fields travel in the order long, string, string, int, and the Parcel constructor reads
 * them back in that same order. The boolean goes as an int because only readInt and writeInt are
 * used for it.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's own support request: its category, text and whether support is working on it.
 */
public class UserFeedback implements Parcelable {

	private long id;
	private String categoryName;
	private String text;
	private boolean inProgress;

	public UserFeedback(long id, String categoryName, String text, boolean inProgress) {
		this.id = id;
		this.categoryName = categoryName;
		this.text = text;
		this.inProgress = inProgress;
	}

	public UserFeedback(Parcel in) {
		this.id = in.readLong();
		this.categoryName = in.readString();
		this.text = in.readString();
		// Only the 1 that writeToParcel writes for true restores an in-progress request; 0 or any
		// other value reads as false.
		this.inProgress = in.readInt() == 1;
	}

	public long getId() {
		return id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getText() {
		return text;
	}

	/** True while support works on it, false while it waits in the queue. */
	public boolean isInProgress() {
		return inProgress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.categoryName);
		dest.writeString(this.text);
		dest.writeInt(this.inProgress ? 1 : 0);
	}

	public static final Parcelable.Creator<UserFeedback> CREATOR = new Parcelable.Creator<UserFeedback>() {
		@Override
		public UserFeedback createFromParcel(Parcel source) {
			return new UserFeedback(source);
		}

		@Override
		public UserFeedback[] newArray(int size) {
			return new UserFeedback[size];
		}
	};
}
