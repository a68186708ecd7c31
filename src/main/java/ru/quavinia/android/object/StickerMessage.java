/*
 * Describes a sticker by id and pack name, with a map of translations keyed by locale. It is
 * parcelled as two strings followed by the map, and findTranslation scans a list of such messages
 * for a locale.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class StickerMessage implements Parcelable {

	private String stickerId;
	private String packName;
	private HashMap<String, String> translations;

	public StickerMessage() {
	}

	public StickerMessage(Parcel parcel) {
		stickerId = parcel.readString();
		packName = parcel.readString();
		// readHashMap rebuilds the map written by writeMap, using the String class loader for its
		// entries.
		translations = parcel.readHashMap(String.class.getClassLoader());
	}

	/**
	 * Returns the value from the first message in list order whose map holds the locale key, or
	 * null when none does or the list is empty. Each message needs a non-null translations map,
	 * because containsKey is called on it directly.
	 */
	public static String findTranslation(List<StickerMessage> messages, String locale) {
		for (StickerMessage m : messages) {
			HashMap<String, String> t = m.getTranslations();
			if (t.containsKey(locale)) {
				return t.get(locale);
			}
		}

		return null;
	}

	public String getPackName() {
		return packName;
	}

	public void setStickerId(String stickerId) {
		this.stickerId = stickerId;
	}

	public void setTranslations(HashMap<String, String> translations) {
		this.translations = translations;
	}

	public HashMap<String, String> getTranslations() {
		return translations;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(stickerId);
		dest.writeString(packName);
		dest.writeMap(translations);
	}

	public static final Parcelable.Creator<StickerMessage> CREATOR = new Parcelable.Creator<StickerMessage>() {
		@Override
		public StickerMessage createFromParcel(Parcel source) {
			return new StickerMessage(source);
		}

		@Override
		public StickerMessage[] newArray(int size) {
			return new StickerMessage[size];
		}
	};
}
