/*
 * Holds one gift: its title and text, image and card URLs, price, sender details, photo URLs,
 * several flags and an optional date. It turns the gift into an Android Parcel and back.
 * writeToParcel and the Parcel constructor keep the same field order, and the date travels as a
 * long with -1 for none. It also implements HasAvatar, answering from its own flags.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.utils.HasAvatar;

public class Gift implements Parcelable, HasAvatar {

	private long id;
	private String title;
	private String text;
	private boolean isPinned;
	private String imageUrl;
	private int price;
	private String senderName;
	private String avatarUrl;
	private String cardUrl;
	private String footer;
	private List<String> photos;
	private boolean online;
	private boolean vip;
	private Date date;

	/**
	 * Stores the photos list and the date as given, so later changes the caller makes to either
	 * object show through this gift.
	 */
	public Gift(long id, String title, String text, boolean isPinned, String imageUrl, int price, String senderName,
				String avatarUrl, String cardUrl, String footer, List<String> photos, boolean online,
				boolean vip, Date date) {
		this.id = id;
		this.title = title;
		this.text = text;
		this.isPinned = isPinned;
		this.imageUrl = imageUrl;
		this.price = price;
		this.senderName = senderName;
		this.avatarUrl = avatarUrl;
		this.cardUrl = cardUrl;
		this.footer = footer;
		this.photos = photos;
		this.online = online;
		this.vip = vip;
		this.date = date;
	}

	public Gift(Parcel in) {
		this.id = in.readLong();
		this.title = in.readString();
		this.text = in.readString();
		this.isPinned = in.readInt() == 1;
		this.imageUrl = in.readString();
		this.price = in.readInt();
		this.senderName = in.readString();
		this.avatarUrl = in.readString();
		this.cardUrl = in.readString();
		this.footer = in.readString();
		// readStringList fills an existing list, so an empty one is made first.
		this.photos = new LinkedList<>();
		in.readStringList(photos);
		this.online = in.readInt() == 1;
		this.vip = in.readInt() == 1;
		long timestamp = in.readLong();
		// -1 marks a missing date
		this.date = timestamp != -1 ? new Date(timestamp) : null;
	}

	public long getId() {
		return id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getPrice() {
		return price;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

    public boolean isVerified() {
        return vip;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasAvatar() {
        return vip;
    }

    @Override
    public boolean hasDefaultAvatar() {
        return online;
    }

    public String getCardUrl() {
		return cardUrl;
	}

	public String getFooter() {
		return footer;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller change this gift.
	 */
	public List<String> getPhotos() {
		return photos;
	}

	public Date getDate() {
		return date;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.title);
		dest.writeString(this.text);
		dest.writeInt(this.isPinned ? 1 : 0);
		dest.writeString(this.imageUrl);
		dest.writeInt(this.price);
		dest.writeString(this.senderName);
		dest.writeString(this.avatarUrl);
		dest.writeString(this.cardUrl);
		dest.writeString(this.footer);
		dest.writeStringList(this.photos);
		dest.writeInt(this.online ? 1 : 0);
		dest.writeInt(this.vip ? 1 : 0);
		// Writes epoch milliseconds, or -1 for a null date. A date exactly one millisecond before
		// the epoch also writes -1 and so reads back as null.
		dest.writeLong(date == null ? -1 : date.getTime());
	}

	/**
	 * Android looks up this public static field by name to rebuild Gift objects from a Parcel;
	 * newArray supplies typed arrays.
	 */
	public static final Creator<Gift> CREATOR = new Creator<Gift>() {
		@Override
		public Gift createFromParcel(Parcel source) {
			return new Gift(source);
		}

		@Override
		public Gift[] newArray(int size) {
			return new Gift[size];
		}
	};
}
