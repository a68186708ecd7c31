/*
 * Parcelable holder of three visit counts that setters fill and per-period getters return. The
 * parcel holds them as ints in the order day, week, month, and the parcel constructor reads them
 * back in that order.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Profile visits per day, week and month (hits_day, hits_week, hits_month of the guests list).
 */
public class GuestsCounter implements Parcelable {

	private int hitsDay;
	private int hitsWeek;
	private int hitsMonth;

	/**
	 * The counts stay 0 until the setters run.
	 */
	public GuestsCounter() {
	}

	public GuestsCounter(Parcel in) {
		this.hitsDay = in.readInt();
		this.hitsWeek = in.readInt();
		this.hitsMonth = in.readInt();
	}

	/**
	 * The getter names use "per" while the setters use "hits", but each pair works on the same
	 * field.
	 */
	public int getPerDay() {
		return hitsDay;
	}

	public int getPerWeek() {
		return hitsWeek;
	}

	public int getPerMonth() {
		return hitsMonth;
	}

	public void setHitsDay(int hitsDay) {
		this.hitsDay = hitsDay;
	}

	public void setHitsWeek(int hitsWeek) {
		this.hitsWeek = hitsWeek;
	}

	public void setHitsMonth(int hitsMonth) {
		this.hitsMonth = hitsMonth;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.hitsDay);
		dest.writeInt(this.hitsWeek);
		dest.writeInt(this.hitsMonth);
	}

	/**
	 * Rebuilds counters through the parcel constructor, reading day, week and month in the order
	 * they were written.
	 */
	public static final Parcelable.Creator<GuestsCounter> CREATOR = new Parcelable.Creator<GuestsCounter>() {
		@Override
		public GuestsCounter createFromParcel(Parcel source) {
			return new GuestsCounter(source);
		}

		@Override
		public GuestsCounter[] newArray(int size) {
			return new GuestsCounter[size];
		}
	};
}
