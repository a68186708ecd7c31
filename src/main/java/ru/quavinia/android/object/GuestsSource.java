/*
 * Holds a named source of guests with a type code and three counters (count, limit and total), and
 * carries all five through a Parcel in one order. Two setters write the name, and the three
 * counters can also be set under day, week and month names.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class GuestsSource implements Parcelable {


	private String name;
	private int type;
	private int count;
	private int limit;
	private int total;

	public GuestsSource() {
	}

	/**
	 * Reads name, type, count, limit, then total, which is the order writeToParcel uses.
	 */
	public GuestsSource(Parcel in) {
		this.name = in.readString();
		this.type = in.readInt();
		this.count = in.readInt();
		this.limit = in.readInt();
		this.total = in.readInt();
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getName() {
		return name;
	}

	/**
	 * Writes the same field as setName; either one sets what getName returns.
	 */
	public void setSourceName(String sourceName) {
		this.name = sourceName;
	}

	/**
	 * The per-period visits. The statistics screen shows count, limit and total as the day, week
	 * and month figures, so these store there (the day figure replaces the overall count).
	 */
	public void setCountDay(int countDay) {
		this.count = countDay;
	}

	/**
	 * For example, setCountDay(3), setCountWeek(10) and setCountMonth(40) leave getCount at 3,
	 * getLimit at 10 and getTotal at 40, replacing any values set through setCount, setLimit or
	 * setTotal.
	 */
	public void setCountWeek(int countWeek) {
		this.limit = countWeek;
	}

	public void setCountMonth(int countMonth) {
		this.total = countMonth;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeInt(this.count);
        dest.writeInt(this.limit);
        dest.writeInt(this.total);
    }

    /**
     * Android looks up this public static field by name to rebuild GuestsSource objects from a
     * Parcel.
     */
    public static final Creator<GuestsSource> CREATOR = new Creator<GuestsSource>() {
        @Override
        public GuestsSource createFromParcel(Parcel source) {
            return new GuestsSource(source);
        }

        @Override
        public GuestsSource[] newArray(int size) {
            return new GuestsSource[size];
        }
    };
}
