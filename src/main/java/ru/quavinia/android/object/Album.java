/*
 * Parcelable album that keeps an id, a name, the others flag and a mutable list of photos;
 * iteration returns the photos in the order they were added. The parcel constructor and
 * writeToParcel must keep the same order: id, name, others as an int, then the typed photo list.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Photo album with its photos. The server's is_others flag marks the avatars album ("other
 * photos"), which cannot be deleted; the album "hidden" is closed to uploads.
 */
public class Album implements Parcelable, Iterable<Photo> {

	private String id;
	private String name;
	private boolean others;
	/**
	 * Created at once so that add, size and iteration work on a fresh Album, and so that
	 * readTypedList has a list to fill.
	 */
	private List<Photo> photos = new ArrayList<>();

	public Album() {
	}

	public Album(String id, String name, boolean others) {
		this.id = id;
		this.name = name;
		this.others = others;
	}

	public Album(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		// The flag travels as an int; only 1 reads as true, and any other value reads as false.
		this.others = in.readInt() == 1;
		in.readTypedList(photos, Photo.CREATOR);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return name;
	}

	public boolean isAvatarsAlbum() {
		return others;
	}

	/**
	 * The comparison ignores case, so an id of "HIDDEN" also counts; a null id returns false
	 * because the constant is the receiver.
	 */
	public boolean isClosed() {
		return "hidden".equalsIgnoreCase(id);
	}

	public void add(Photo photo) {
		photos.add(photo);
	}

	public int size() {
		return photos.size();
	}

	@Override
	public Iterator<Photo> iterator() {
		// Returns an iterator over the live list, so removing through it changes the album itself.
		return photos.iterator();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.others ? 1 : 0);
		dest.writeTypedList(this.photos);
	}

	public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
		@Override
		public Album createFromParcel(Parcel source) {
			return new Album(source);
		}

		@Override
		public Album[] newArray(int size) {
			return new Album[size];
		}
	};
}
