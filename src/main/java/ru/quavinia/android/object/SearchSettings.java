/*
 * Collects the user's search filters, mostly as strings, plus age bounds, a rating and a few
 * flags, and passes them between Android components as a Parcelable. The Parcel constructor reads
 * fields in the exact order writeToParcel writes them. That order differs from the declaration
 * order, so an added field must go at the same position in both methods. Every field except
 * interests and strictMatch crosses the parcel. getActivityFilter folds the online, recently and
 * newbly fields into one filter name.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import ru.quavinia.android.model.search.settings.Interest;

public class SearchSettings implements Parcelable {

	private String country;
	private String city;
	private String district;
	/**
	 * The age bounds are boxed, so they can be null, and writeValue and readValue carry that null
	 * through the parcel.
	 */
	private Integer ageFrom;
	private Integer ageTo;
	/**
	 * Height and weight bounds are kept as strings and are passed through here without parsing.
	 */
	private String heightFrom;
	private String heightTo;
	private String weightFrom;
	private String weightTo;
	private String status;
	private String lookingFor;
	private String religion;
	private String smoking;
	private String drinking;
	private String goal;
	private String children;
	private String income;
	private String housing;
	private String car;
	private boolean withPhoto;
	private boolean verifiedOnly;
	private List<Interest> interests;
	private String sort;
	private String query;
	private int rating;
	private String relationship;
	private String orientation;
	private boolean strictMatch = false;
	private String education;
	private String job;
	private String pet;
	private String hobby;
	private String ethnicity;
	private String language;
	private String bodyType;
	private String online;
	private String newbly;
	private String recently;

	public SearchSettings() {
	}

	/**
	 * Each read mirrors the write at the same position in writeToParcel. Reordering either side
	 * shifts every later field onto the wrong slot.
	 */
	public SearchSettings(Parcel parcel) {
		query = parcel.readString();
		country = parcel.readString();
		city = parcel.readString();
		district = parcel.readString();
		// readValue returns the boxed value or null, matching writeValue, so an unset bound comes
		// back as null.
		ageFrom = (Integer) parcel.readValue(Integer.class.getClassLoader());
		ageTo = (Integer) parcel.readValue(Integer.class.getClassLoader());
		heightFrom = parcel.readString();
		heightTo = parcel.readString();
		weightFrom = parcel.readString();
		weightTo = parcel.readString();
		bodyType = parcel.readString();
		religion = parcel.readString();
		smoking = parcel.readString();
		drinking = parcel.readString();
		goal = parcel.readString();
		children = parcel.readString();
		income = parcel.readString();
		housing = parcel.readString();
		car = parcel.readString();
		rating = parcel.readInt();
		language = parcel.readString();
		ethnicity = parcel.readString();
		hobby = parcel.readString();
		pet = parcel.readString();
		job = parcel.readString();
		education = parcel.readString();
		sort = parcel.readString();
		// Booleans travel as ints; only 1 reads back as true.
		withPhoto = parcel.readInt() == 1;
		status = parcel.readString();
		lookingFor = parcel.readString();
		orientation = parcel.readString();
		relationship = parcel.readString();
		online = parcel.readString();
		newbly = parcel.readString();
		recently = parcel.readString();
		verifiedOnly = parcel.readInt() == 1;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	/**
	 * online, recently and newbly are only checked for emptiness by getActivityFilter, so any
	 * non-empty text turns that filter on.
	 */
	public void setOnline(String online) {
		this.online = online;
	}

	public void setRecently(String recently) {
		this.recently = recently;
	}

	public void setNewbly(String newbly) {
		this.newbly = newbly;
	}

	/**
	 * This getter unboxes ageFrom, so a value must first come from setAgeFrom or from a parcel
	 * that carried one. On null it throws NullPointerException.
	 */
	public int getAgeFrom() {
		return ageFrom;
	}

	public void setAgeFrom(int ageFrom) {
		this.ageFrom = ageFrom;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setInterests(List<Interest> interests) {
		this.interests = interests;
	}

	public void setWithPhoto(boolean withPhoto) {
		this.withPhoto = withPhoto;
	}

	/**
	 * The same unboxing precondition as getAgeFrom applies to ageTo.
	 */
	public int getAgeTo() {
		return ageTo;
	}

	public void setAgeTo(int ageTo) {
		this.ageTo = ageTo;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setVerifiedOnly(boolean verifiedOnly) {
		this.verifiedOnly = verifiedOnly;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setStrictMatch(boolean strictMatch) {
		this.strictMatch = strictMatch;
	}

	public String getGoal() {
		return goal;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getChildren() {
		return children;
	}

	public void setHeightFrom(String heightFrom) {
		this.heightFrom = heightFrom;
	}

	public String getHousing() {
		return housing;
	}

	public void setHeightTo(String heightTo) {
		this.heightTo = heightTo;
	}

	public String getCar() {
		return car;
	}

	public void setWeightFrom(String weightFrom) {
		this.weightFrom = weightFrom;
	}

	public String getHobby() {
		return hobby;
	}

	public void setWeightTo(String weightTo) {
		this.weightTo = weightTo;
	}

	public String getSort() {
		return sort;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public boolean isWithPhoto() {
		return withPhoto;
	}

	public void setReligion(String religion) {
		this.religion = religion;
	}

	public String getStatus() {
		return status;
	}

	public void setSmoking(String smoking) {
		this.smoking = smoking;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setDrinking(String drinking) {
		this.drinking = drinking;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	/**
	 * Picks one activity filter by priority: online first, then recently, then newbly, falling
	 * back to "all". TextUtils.isEmpty treats null and "" alike. With online "" and recently "1"
	 * the result is "recently"; with all three null it is "all".
	 */
	public String getActivityFilter() {
		if (!TextUtils.isEmpty(online)) {
			return "online";
		}

		if (!TextUtils.isEmpty(recently)) {
			return "recently";
		}

		if (!TextUtils.isEmpty(newbly)) {
			return "newbly";
		}

		return "all";
	}

	public void setChildren(String children) {
		this.children = children;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public boolean isVerifiedOnly() {
		return verifiedOnly;
	}

	public List<Interest> getInterests() {
		return interests;
	}

	public void setHousing(String housing) {
		this.housing = housing;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public boolean isStrictMatch() {
		return strictMatch;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setEthnicity(String ethnicity) {
		this.ethnicity = ethnicity;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public void setPet(String pet) {
		this.pet = pet;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(query);
		parcel.writeString(country);
		parcel.writeString(city);
		parcel.writeString(district);
		// writeValue writes a type tag along with the value, which lets a null Integer survive and
		// lets readValue cast it back.
		parcel.writeValue(ageFrom);
		parcel.writeValue(ageTo);
		parcel.writeString(heightFrom);
		parcel.writeString(heightTo);
		parcel.writeString(weightFrom);
		parcel.writeString(weightTo);
		parcel.writeString(bodyType);
		parcel.writeString(religion);
		parcel.writeString(smoking);
		parcel.writeString(drinking);
		parcel.writeString(goal);
		parcel.writeString(children);
		parcel.writeString(income);
		parcel.writeString(housing);
		parcel.writeString(car);
		// Rating is a plain int and is always written, so an unset rating crosses as 0.
		parcel.writeInt(rating);
		parcel.writeString(language);
		parcel.writeString(ethnicity);
		parcel.writeString(hobby);
		parcel.writeString(pet);
		parcel.writeString(job);
		parcel.writeString(education);
		parcel.writeString(sort);
		parcel.writeInt(withPhoto ? 1 : 0);
		parcel.writeString(status);
		parcel.writeString(lookingFor);
		parcel.writeString(orientation);
		parcel.writeString(relationship);
		parcel.writeString(online);
		parcel.writeString(newbly);
		parcel.writeString(recently);
		// This is the last field of the layout; the Parcel constructor ends with the matching
		// read.
		parcel.writeInt(verifiedOnly ? 1 : 0);
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setLookingFor(String lookingFor) {
		this.lookingFor = lookingFor;
	}

	/**
	 * Lets Parcel and Bundle APIs rebuild settings through the Parcel constructor.
	 */
	public static final Parcelable.Creator<SearchSettings> CREATOR = new Parcelable.Creator<SearchSettings>() {
		@Override
		public SearchSettings createFromParcel(Parcel source) {
			return new SearchSettings(source);
		}

		@Override
		public SearchSettings[] newArray(int size) {
			return new SearchSettings[size];
		}
	};
}
