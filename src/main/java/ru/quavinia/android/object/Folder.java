/*
 * Holds a folder's internal name, display title, item count and unread count, and can be copied,
 * parceled and rebuilt. isRegular compares the name against two literal names, so a folder with no
 * name cannot answer it.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class Folder implements Parcelable {

	private String name;
	private String title;
	private int count;
	private int unread;


	public Folder() {
	}

	public Folder(Parcel in) {
		this.name = in.readString();
		this.title = in.readString();
		this.count = in.readInt();
		this.unread = in.readInt();
	}

	public Folder(String name, String title) {
		// Count and unread start at zero.
		this(name, title, 0, 0);
	}

	public Folder(String name, String title, int count, int unread) {
		this.name = name;
		this.title = title;
		this.count = count;
		this.unread = unread;
	}

	/**
	 * Copies all four fields one by one; the two strings are shared, which is harmless because
	 * Java strings cannot change.
	 */
	public Folder(Folder copy) {
		this.name = copy.name;
		this.title = copy.title;
		this.count = copy.count;
		this.unread = copy.unread;
	}

	/**
	 * Throws NullPointerException when name is null, as after the no-argument constructor;
	 * isRegular calls this first, so it fails the same way.
	 */
	private boolean isTrash() {
		return name.equals("trash");
	}

	private boolean isBlack() {
		return name.equals("black");
	}

	public String getName() {
		return name;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return count;
	}

	public int getUnread() {
		return unread;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.title);
		dest.writeInt(this.count);
		dest.writeInt(this.unread);
	}

	public static final Parcelable.Creator<Folder> CREATOR = new Parcelable.Creator<Folder>() {
		@Override
		public Folder createFromParcel(Parcel source) {
			return new Folder(source);
		}

		@Override
		public Folder[] newArray(int size) {
			return new Folder[size];
		}
	};

    @Override
    public String toString() {
        return getTitle();
    }

	/** A folder other than the trash and the black list. */
	public boolean isRegular() {
		return !isTrash() && !isBlack();
	}
}
