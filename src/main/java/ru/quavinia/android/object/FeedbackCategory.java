/*
 * Holds one feedback category (name, description, icon URL, color, priority, hint and a list of
 * option strings), filled through setters or rebuilt from an Android Parcel. writeToParcel and the
 * Parcel constructor handle the seven fields in one fixed order. CREATOR lets the platform rebuild
 * instances from a Parcel.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

public class FeedbackCategory implements Parcelable {

	private String name;
	private String description;
	private String iconUrl;
	private String color;
	private int priority;
	private String hint;
	private List<String> options;

	public FeedbackCategory() {
	}

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side puts
     * every later value into the wrong field.
     */
    public FeedbackCategory(Parcel in) {
        name = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        color = in.readString();
        priority = in.readInt();
        hint = in.readString();
        // A list that writeStringList wrote as null comes back as null here.
        options = in.createStringArrayList();
    }

    public String getName() {
		return name;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

    @Override
    public int describeContents() {
        // Zero, because the flattened data holds no file descriptors.
        return 0;
    }

    public int getPriority() {
		return priority;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getHint() {
		return hint;
	}

	/**
	 * Returns a read-only view over the stored list, so the caller cannot change it, but later
	 * changes to the list passed to setOptions still show through. It throws NullPointerException
	 * while options is null, as after the no-argument constructor.
	 */
	public List<String> getOptions() {
		return Collections.unmodifiableList(options);
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeString(color);
        dest.writeInt(priority);
        dest.writeString(hint);
        dest.writeStringList(options);
    }

    public static final Parcelable.Creator<FeedbackCategory> CREATOR = new Parcelable.Creator<FeedbackCategory>() {
        @Override
        public FeedbackCategory createFromParcel(Parcel source) {
            return new FeedbackCategory(source);
        }

        @Override
        public FeedbackCategory[] newArray(int size) {
            return new FeedbackCategory[size];
        }
    };
}
