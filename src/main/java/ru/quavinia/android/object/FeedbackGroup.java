/*
 * Holds a feedback group as two strings, title and description, built directly or rebuilt from a
 * Parcel; getId and getName return the same two fields as getTitle and getDescription.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedbackGroup implements Parcelable {

	private String title;
	private String description;

	public FeedbackGroup() {
	}

    /**
     * Reads title, then description, which is the order writeToParcel writes them.
     */
    public FeedbackGroup(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
    }

    public FeedbackGroup(String title, String description) {
		this.title = title;
		this.description = description;
	}

	/** The first constructor value, the group id that categories name as their hint. */
	public String getId() {
		return title;
	}

	/** The second constructor value, the group's display name. */
	public String getName() {
		return description;
	}

	/**
	 * Same field as getId.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Same field as getName.
	 */
	public String getDescription() {
		return description;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
    }

    public static final Parcelable.Creator<FeedbackGroup> CREATOR = new Parcelable.Creator<FeedbackGroup>() {
        @Override
        public FeedbackGroup createFromParcel(Parcel source) {
            return new FeedbackGroup(source);
        }

        @Override
        public FeedbackGroup[] newArray(int size) {
            return new FeedbackGroup[size];
        }
    };
}
