/*
 * Parcelable search row that setters fill and a parcel carries; none of the shown code reads it
 * back through getters. The parcel layout is three string lists, then age as a long, six strings,
 * online, sex, vip, the photo count, moderated, strawberry, lastUp and the days to birthday. Each
 * boolean is stored as an int of 1 or 0. The parcel constructor and writeToParcel must match field
 * for field, or every later value shifts.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Search result row of the DataDroid search (request 7); model.search.result.SearchResult is the
 * same row for the Retrofit search grid.
 */
public class PeopleSearch implements Parcelable {

	/**
	 * The lists may be null, because setters accept null and createStringArrayList returns null
	 * for a list written as null.
	 */
	private ArrayList<String> targets;
	private ArrayList<String> interestAge;
	private ArrayList<String> interests;
	/**
	 * A long, parcelled with writeLong and read with readLong; changing the type means changing
	 * both sides.
	 */
	private long age;
	private String name;
	private String city;
	private String zodiac;
	private String hideZodiac;
	private String avatar180;
	private String login;
	private boolean online;
	private String sex;
	private boolean vip;
	private int photosCount;
	private boolean moderated;
	private boolean strawberry;
	private String lastUp;
	private int daysToBirthday;

	/**
	 * Every field keeps its default (null, 0 or false) until its setter runs.
	 */
	public PeopleSearch() {
	}

	/**
	 * Reads must follow writeToParcel exactly; for example, swapping name and city here would
	 * exchange the two values after a round trip.
	 */
	public PeopleSearch(Parcel in) {
		targets = in.createStringArrayList();
		interestAge = in.createStringArrayList();
		interests = in.createStringArrayList();
		age = in.readLong();
		name = in.readString();
		city = in.readString();
		zodiac = in.readString();
		hideZodiac = in.readString();
		avatar180 = in.readString();
		login = in.readString();
		// Only 1 reads as true, and any other int reads as false.
		online = in.readInt() == 1;
		sex = in.readString();
		vip = in.readInt() == 1;
		photosCount = in.readInt();
		moderated = in.readInt() == 1;
		strawberry = in.readInt() == 1;
		lastUp = in.readString();
		// The last value in the parcel; a field added later must go after it on both sides.
		daysToBirthday = in.readInt();
	}

	public void setTargets(ArrayList<String> targets) {
		this.targets = targets;
	}

	public void setInterestAge(ArrayList<String> interestAge) {
		this.interestAge = interestAge;
	}

	public void setInterests(ArrayList<String> interests) {
		this.interests = interests;
	}

	public void setAge(long age) {
		this.age = age;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setZodiac(String zodiac) {
		this.zodiac = zodiac;
	}

	public void setHideZodiac(String hideZodiac) {
		this.hideZodiac = hideZodiac;
	}

	public void setAvatar180(String avatar180) {
		this.avatar180 = avatar180;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public void setPhotosCount(int photosCount) {
		this.photosCount = photosCount;
	}

	public void setModerated(boolean moderated) {
		this.moderated = moderated;
	}

	public void setStrawberry(boolean strawberry) {
		this.strawberry = strawberry;
	}

	public void setLastUp(String lastUp) {
		this.lastUp = lastUp;
	}

	public void setDaysToBirthday(int daysToBirthday) {
		this.daysToBirthday = daysToBirthday;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(targets);
		dest.writeStringList(interestAge);
		dest.writeStringList(interests);
		dest.writeLong(age);
		dest.writeString(name);
		dest.writeString(city);
		dest.writeString(zodiac);
		dest.writeString(hideZodiac);
		dest.writeString(avatar180);
		dest.writeString(login);
		dest.writeInt(online ? 1 : 0);
		dest.writeString(sex);
		dest.writeInt(vip ? 1 : 0);
		dest.writeInt(photosCount);
		dest.writeInt(moderated ? 1 : 0);
		dest.writeInt(strawberry ? 1 : 0);
		dest.writeString(lastUp);
		dest.writeInt(daysToBirthday);
	}

	/**
	 * Rebuilds rows through the parcel constructor, which reads the fields in the same order
	 * writeToParcel writes them.
	 */
	public static final Parcelable.Creator<PeopleSearch> CREATOR = new Parcelable.Creator<PeopleSearch>() {
		@Override
		public PeopleSearch createFromParcel(Parcel source) {
			return new PeopleSearch(source);
		}

		@Override
		public PeopleSearch[] newArray(int size) {
			return new PeopleSearch[size];
		}
	};
}
