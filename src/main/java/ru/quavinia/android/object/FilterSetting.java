/*
 * Holds a set of filter and sort choices: sort mode, result limit, an age range, distance and six
 * on/off flags. The object travels between Android components as a Parcel. The full constructor,
 * writeToParcel and the Parcel constructor all take the eleven values in the same order, and each
 * flag is carried as an int.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterSetting implements Parcelable {

	private int sortMode;
	private int limit;
	private boolean onlyOnline;
	private boolean onlyPhoto;
	private boolean onlyNew;
	private boolean hideBlocked;
	private int minAge;
	private int maxAge;
	private int distance;
	private boolean withGifts;
	private boolean verifiedOnly;

	/**
	 * Parameters come in the same order the parcel uses, so each position here lines up with the
	 * same slot in writeToParcel and the Parcel constructor.
	 */
	public FilterSetting(int sortMode, int limit, boolean onlyOnline, boolean onlyPhoto, boolean onlyNew,
						 boolean hideBlocked, int minAge, int maxAge, int distance, boolean withGifts,
						 boolean verifiedOnly) {
		this.sortMode = sortMode;
		this.limit = limit;
		this.onlyOnline = onlyOnline;
		this.onlyPhoto = onlyPhoto;
		this.onlyNew = onlyNew;
		this.hideBlocked = hideBlocked;
		this.minAge = minAge;
		this.maxAge = maxAge;
		this.distance = distance;
		this.withGifts = withGifts;
		this.verifiedOnly = verifiedOnly;
	}

	/**
	 * Flags are read as int == 1, so only the 1 that writeToParcel writes for true yields true;
	 * any other value, including 2, reads as false.
	 */
	public FilterSetting(Parcel in) {
		this.sortMode = in.readInt();
		this.limit = in.readInt();
		this.onlyOnline = in.readInt() == 1;
		this.onlyPhoto = in.readInt() == 1;
		this.onlyNew = in.readInt() == 1;
		this.hideBlocked = in.readInt() == 1;
		this.minAge = in.readInt();
		this.maxAge = in.readInt();
		this.distance = in.readInt();
		this.withGifts = in.readInt() == 1;
		this.verifiedOnly = in.readInt() == 1;
	}

	public int getSortMode() {
		return sortMode;
	}

	public void setSortMode(int sortMode) {
		this.sortMode = sortMode;
	}

	public void setOnlyOnline(boolean onlyOnline) {
		this.onlyOnline = onlyOnline;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setOnlyPhoto(boolean onlyPhoto) {
		this.onlyPhoto = onlyPhoto;
	}

	public void setMinAge(int minAge) {
		this.minAge = minAge;
	}

	public void setOnlyNew(boolean onlyNew) {
		this.onlyNew = onlyNew;
	}

	public boolean isOnlyOnline() {
		return onlyOnline;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public void setHideBlocked(boolean hideBlocked) {
		this.hideBlocked = hideBlocked;
	}

	public boolean isOnlyPhoto() {
		return onlyPhoto;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setWithGifts(boolean withGifts) {
		this.withGifts = withGifts;
	}

	public boolean isOnlyNew() {
		return onlyNew;
	}

	public void setVerifiedOnly(boolean verifiedOnly) {
		this.verifiedOnly = verifiedOnly;
	}

	public boolean isHideBlocked() {
		return hideBlocked;
	}

	public int getMinAge() {
		return minAge;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public int getDistance() {
		return distance;
	}

	public boolean isWithGifts() {
		return withGifts;
	}

	public boolean isVerifiedOnly() {
		return verifiedOnly;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes eleven ints in total: the five numeric fields as they are and each flag as 1 for true
	 * or 0 for false. For example, onlyNew true and hideBlocked false write 1 then 0 in the fifth
	 * and sixth slots.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.sortMode);
		dest.writeInt(this.limit);
		dest.writeInt(this.onlyOnline ? 1 : 0);
		dest.writeInt(this.onlyPhoto ? 1 : 0);
		dest.writeInt(this.onlyNew ? 1 : 0);
		dest.writeInt(this.hideBlocked ? 1 : 0);
		dest.writeInt(this.minAge);
		dest.writeInt(this.maxAge);
		dest.writeInt(this.distance);
		dest.writeInt(this.withGifts ? 1 : 0);
		dest.writeInt(this.verifiedOnly ? 1 : 0);
	}

	/**
	 * Android looks up this public static field by name to rebuild FilterSetting objects from a
	 * Parcel; newArray supplies arrays of the right type.
	 */
	public static final Creator<FilterSetting> CREATOR = new Creator<FilterSetting>() {
		@Override
		public FilterSetting createFromParcel(Parcel source) {
			return new FilterSetting(source);
		}

		@Override
		public FilterSetting[] newArray(int size) {
			return new FilterSetting[size];
		}
	};
}
