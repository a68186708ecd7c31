/*
 * Groups six single contact slots with an open list of further contacts, and parcels them as one
 * object. The slots and the list are written and read in one fixed order, slots first and list
 * last, so both methods must change together. getVk, getOdnoklassniki and getFacebook return the
 * same fields as the first three slot getters.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

public class ProfileContacts implements Parcelable {
	private ProfileContact first;
	private ProfileContact second;
	private ProfileContact third;
	private ProfileContact fourth;
	private ProfileContact fifth;
	private ProfileContact sixth;

	private List<ProfileContact> contacts;

	public ProfileContacts() {
	}

	public ProfileContacts(Parcel parcel) {
		// readParcelable is given this loader so it can resolve ProfileContact when unparcelling
		// each slot.
		ClassLoader cl = ProfileContact.class.getClassLoader();
		first = parcel.readParcelable(cl);
		second = parcel.readParcelable(cl);
		third = parcel.readParcelable(cl);
		fourth = parcel.readParcelable(cl);
		fifth = parcel.readParcelable(cl);
		sixth = parcel.readParcelable(cl);
		// readTypedList fills an existing list in place, so a fresh list is supplied first; after
		// unparcelling, contacts is never null.
		contacts = new LinkedList<>();
		parcel.readTypedList(contacts, ProfileContact.CREATOR);
	}

	public void setContacts(List<ProfileContact> contacts) {
		this.contacts = contacts;
	}

	public void setFirst(ProfileContact contact) {
		this.first = contact;
	}

	/**
	 * True only when all six slots are null and the list is null or empty. A single non-null slot,
	 * even the sixth, makes it false.
	 */
	public boolean isEmpty() {
		return first == null && second == null && third == null && fourth == null && fifth == null && sixth == null
				&& (contacts == null || contacts.isEmpty());
	}

	public ProfileContact getFirst() {
		return first;
	}

	public void setFifth(ProfileContact contact) {
		this.fifth = contact;
	}

	public ProfileContact getSecond() {
		return second;
	}

	public void setSixth(ProfileContact contact) {
		this.sixth = contact;
	}

	public ProfileContact getThird() {
		return third;
	}

	public void setSecond(ProfileContact contact) {
		this.second = contact;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setThird(ProfileContact contact) {
		this.third = contact;
	}

	public void setFourth(ProfileContact contact) {
		this.fourth = contact;
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		// writeParcelable accepts null, so an empty slot comes back as null in the same position.
		out.writeParcelable(first, 0);
		out.writeParcelable(second, 0);
		out.writeParcelable(third, 0);
		out.writeParcelable(fourth, 0);
		out.writeParcelable(fifth, 0);
		out.writeParcelable(sixth, 0);
		out.writeTypedList(contacts);
	}

	public static final Creator<ProfileContacts> CREATOR = new Creator<ProfileContacts>() {

		@Override
		public ProfileContacts createFromParcel(Parcel parcel) {
			return new ProfileContacts(parcel);
		}

		@Override
		public ProfileContacts[] newArray(int i) {
			return new ProfileContacts[i];
		}
	};

	/** The vk contact (first), odnoklassniki (second) and facebook (third). */
	public ProfileContact getVk() {
		return first;
	}

	public ProfileContact getOdnoklassniki() {
		return second;
	}

	public ProfileContact getFacebook() {
		return third;
	}
}
