/*
 * Holds the full profile as mostly raw server codes, built in one step by the long positional
 * constructor or rebuilt from a Parcel, and read by screens through getters. Many getters are
 * synonyms over one field (for example getBeast and getBreastSize, getOtherTarget and
 * getDatingTargetText), so either name gives the same value. After construction only the about
 * text, mood title, mood id and incognito flag can change. A few getters derive values instead of
 * returning a field: getHairOnBody takes the first body-hair code, getAddiction picks the first
 * filled habit, and getLocationName always returns null. writeToParcel and the Parcel constructor
 * must list every field in the same order with the same encodings.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Full dating profile of user/profile: about me, mood status, dating targets, appearance,
 * habits, property, sex, gifts, contests and map position. Codes stay as the server sends them;
 * the screens translate them. Several screens read the same value under two names (for example
 * getChildrenStatus and getHasBaby).
 */
public class Profile implements Parcelable {

	private String about;
	private String moodTitle;
	private String moodId;
	private String sexState;
	private String partner;
	private ArrayList<String> target;
	private String targetEdit;
	private String targetDescription;
	private String inWedding;
	private String education;
	private String partnerChildren;
	private String willingChildren;
	private String money;
	private String haveBaby;
	private String babyCount;
	private String constitution;
	private short height;
	private short weight;
	private ArrayList<String> bodyArt;
	private String hair;
	private ArrayList<String> hairOther;
	private String eyeColor;
	private String optics;
	private String dreamTime;
	private String religion;
	private String sociotype;
	/**
	 * Declared as List, but the Parcel constructor always rebuilds it as an ArrayList through
	 * createStringArrayList.
	 */
	private List<String> languages;
	private String languageEdit;
	private String appearance;
	private String profession;
	private String income;
	private String habitation;
	private String smoking;
	private String drink;
	private String drug;
	private String gambling;
	private ArrayList<String> property;
	private String propertyEdit;
	private ArrayList<String> animals;
	private String animalEdit;
	/**
	 * Numeric car ids stored beside carFirmName and carModelName; getCarMake and getCarModel
	 * return those names, not these ids.
	 */
	private short carFirmId;
	private short carModelId;
	private String orientation;
	private String sexFrequently;
	private String breast;
	private String dick;
	private boolean hiv;
	private ArrayList<String> excite;
	private String exciteEdit;
	/**
	 * Parcelled with writeTypedList, so each Gift is written by its own writeToParcel and read
	 * back through Gift.CREATOR.
	 */
	private ArrayList<Gift> gifts;
	private ArrayList<Contest> contests;
	private ArrayList<String> interestAges;
	private boolean targetEditToggle;
	private String carFirmName;
	private String carModelName;
	private int cityId;
	private double latitude;
	private double longitude;
	private String partnerEdit;
	private boolean showTargetText;
	private String mapUrl;
	/**
	 * Not a constructor argument, so a freshly built profile starts with false until setIncognito
	 * runs; it is the last value in the parcel.
	 */
	private boolean incognito;

	/**
	 * Assigns each argument to its field with no copying or null checks, so the lists passed in
	 * are shared with the caller and later changes to them show through the getters. Many adjacent
	 * parameters are String, so a swapped argument still compiles; callers must follow the
	 * parameter order exactly.
	 */
	public Profile(String about, String moodTitle, String moodId, String sexState, String partner,
			ArrayList<String> target, String targetEdit, String targetDescription,
			String inWedding, String education, String partnerChildren, String willingChildren,
			String money, String haveBaby, String babyCount, String constitution, short height,
			short weight, ArrayList<String> bodyArt, String hair, ArrayList<String> hairOther,
			String eyeColor, String optics, String dreamTime, String religion, String sociotype,
			List<String> languages, String languageEdit, String appearance, String profession,
			String income, String habitation, String smoking, String drink, String drug,
			String gambling, ArrayList<String> property, String propertyEdit,
			ArrayList<String> animals, String animalEdit, short carFirmId, short carModelId,
			String orientation, String sexFrequently, String breast, String dick, boolean hiv,
			ArrayList<String> excite, String exciteEdit, ArrayList<Gift> gifts,
			ArrayList<Contest> contests, ArrayList<String> interestAges, boolean targetEditToggle,
			String carFirmName, String carModelName, int cityId, double latitude, double longitude,
			String partnerEdit, boolean showTargetText, String mapUrl) {
		this.about = about;
		this.moodTitle = moodTitle;
		this.moodId = moodId;
		this.sexState = sexState;
		this.partner = partner;
		this.target = target;
		this.targetEdit = targetEdit;
		this.targetDescription = targetDescription;
		this.inWedding = inWedding;
		this.education = education;
		this.partnerChildren = partnerChildren;
		this.willingChildren = willingChildren;
		this.money = money;
		this.haveBaby = haveBaby;
		this.babyCount = babyCount;
		this.constitution = constitution;
		this.height = height;
		this.weight = weight;
		this.bodyArt = bodyArt;
		this.hair = hair;
		this.hairOther = hairOther;
		this.eyeColor = eyeColor;
		this.optics = optics;
		this.dreamTime = dreamTime;
		this.religion = religion;
		this.sociotype = sociotype;
		this.languages = languages;
		this.languageEdit = languageEdit;
		this.appearance = appearance;
		this.profession = profession;
		this.income = income;
		this.habitation = habitation;
		this.smoking = smoking;
		this.drink = drink;
		this.drug = drug;
		this.gambling = gambling;
		this.property = property;
		this.propertyEdit = propertyEdit;
		this.animals = animals;
		this.animalEdit = animalEdit;
		this.carFirmId = carFirmId;
		this.carModelId = carModelId;
		this.orientation = orientation;
		this.sexFrequently = sexFrequently;
		this.breast = breast;
		this.dick = dick;
		this.hiv = hiv;
		this.excite = excite;
		this.exciteEdit = exciteEdit;
		this.gifts = gifts;
		this.contests = contests;
		this.interestAges = interestAges;
		this.targetEditToggle = targetEditToggle;
		this.carFirmName = carFirmName;
		this.carModelName = carModelName;
		this.cityId = cityId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.partnerEdit = partnerEdit;
		this.showTargetText = showTargetText;
		this.mapUrl = mapUrl;
	}

	/**
	 * Reads fields back in the exact order writeToParcel wrote them; being off by one step shifts
	 * every later value. Lists written as null by writeStringList or writeTypedList come back as
	 * null, and booleans are decoded from ints.
	 */
	public Profile(Parcel in) {
		about = in.readString();
		moodTitle = in.readString();
		moodId = in.readString();
		sexState = in.readString();
		partner = in.readString();
		target = in.createStringArrayList();
		targetEdit = in.readString();
		targetDescription = in.readString();
		inWedding = in.readString();
		education = in.readString();
		partnerChildren = in.readString();
		willingChildren = in.readString();
		money = in.readString();
		haveBaby = in.readString();
		babyCount = in.readString();
		constitution = in.readString();
		// Cast back from int; values written by writeToParcel always fit because they started as
		// short.
		height = (short) in.readInt();
		weight = (short) in.readInt();
		bodyArt = in.createStringArrayList();
		hair = in.readString();
		hairOther = in.createStringArrayList();
		eyeColor = in.readString();
		optics = in.readString();
		dreamTime = in.readString();
		religion = in.readString();
		sociotype = in.readString();
		languages = in.createStringArrayList();
		languageEdit = in.readString();
		appearance = in.readString();
		profession = in.readString();
		income = in.readString();
		habitation = in.readString();
		smoking = in.readString();
		drink = in.readString();
		drug = in.readString();
		gambling = in.readString();
		property = in.createStringArrayList();
		propertyEdit = in.readString();
		animals = in.createStringArrayList();
		animalEdit = in.readString();
		carFirmId = (short) in.readInt();
		carModelId = (short) in.readInt();
		orientation = in.readString();
		sexFrequently = in.readString();
		breast = in.readString();
		dick = in.readString();
		// Booleans travel as ints; only 1 reads as true, any other value as false.
		hiv = in.readInt() == 1;
		excite = in.createStringArrayList();
		exciteEdit = in.readString();
		// Relies on Gift.CREATOR and Contest.CREATOR reading exactly what their writeToParcel
		// wrote, or every field after them is misaligned.
		gifts = in.createTypedArrayList(Gift.CREATOR);
		contests = in.createTypedArrayList(Contest.CREATOR);
		interestAges = in.createStringArrayList();
		targetEditToggle = in.readInt() == 1;
		carFirmName = in.readString();
		carModelName = in.readString();
		cityId = in.readInt();
		latitude = in.readDouble();
		longitude = in.readDouble();
		partnerEdit = in.readString();
		showTargetText = in.readInt() == 1;
		mapUrl = in.readString();
		incognito = in.readInt() == 1;
	}

	public String getAboutMe() {
		return about;
	}

	public String getStatus() {
		return moodTitle;
	}

	public String getStatusId() {
		return moodId;
	}

	public String getSexState() {
		return sexState;
	}

	public String getPartnerLink() {
		return partner;
	}

	public String getAlternativePartnerLink() {
		return partnerEdit;
	}

	/**
	 * Returns the stored list itself, so a caller that modifies it changes this profile.
	 */
	public ArrayList<String> getDatingTargets() {
		return target;
	}

	public String getDatingTargetText() {
		return targetEdit;
	}

	public String getOtherTarget() {
		return targetEdit;
	}

	public String getTargetDescription() {
		return targetDescription;
	}

	public String getInWedding() {
		return inWedding;
	}

	public String getWeddingStatus() {
		return inWedding;
	}

	public String getEducation() {
		return education;
	}

	public String getPartnerChildren() {
		return partnerChildren;
	}

	public String getPartnerChildrenStatus() {
		return partnerChildren;
	}

	public String getWillingChildren() {
		return willingChildren;
	}

	public String getWillingChildrenStatus() {
		return willingChildren;
	}

	public String getMoney() {
		return money;
	}

	public String getHasBaby() {
		return haveBaby;
	}

	public String getChildrenStatus() {
		return haveBaby;
	}

	public String getBabyCount() {
		return babyCount;
	}

	public String getChildrenCount() {
		return babyCount;
	}

	public String getConstitution() {
		return constitution;
	}

	public short getHeight() {
		return height;
	}

	public short getWeight() {
		return weight;
	}

	public ArrayList<String> getBodyArt() {
		return bodyArt;
	}

	public String getHair() {
		return hair;
	}

	public ArrayList<String> getBodyHair() {
		return hairOther;
	}

	public String getEyeColor() {
		return eyeColor;
	}

	public String getOptics() {
		return optics;
	}

	public String getDreamTime() {
		return dreamTime;
	}

	public String getReligion() {
		return religion;
	}

	public String getSociotype() {
		return sociotype;
	}

	public List<String> getLanguages() {
		return languages;
	}

	public String getLanguageText() {
		return languageEdit;
	}

	public String getOtherLanguage() {
		return languageEdit;
	}

	public String getAppearance() {
		return appearance;
	}

	public String getProfession() {
		return profession;
	}

	public String getIncome() {
		return income;
	}

	public String getHabitation() {
		return habitation;
	}

	public String getSmoking() {
		return smoking;
	}

	public String getDrinking() {
		return drink;
	}

	public String getDrugs() {
		return drug;
	}

	public String getGambling() {
		return gambling;
	}

	public ArrayList<String> getProperty() {
		return property;
	}

	public String getPropertyText() {
		return propertyEdit;
	}

	public ArrayList<String> getAnimals() {
		return animals;
	}

	public String getAnimalText() {
		return animalEdit;
	}

	public short getCarFirmId() {
		return carFirmId;
	}

	public short getCarModelId() {
		return carModelId;
	}

	public String getCarMake() {
		return carFirmName;
	}

	public String getCarModel() {
		return carModelName;
	}

	public String getOrientation() {
		return orientation;
	}

	public String getSexFrequently() {
		return sexFrequently;
	}

	public String getSexFrequency() {
		return sexFrequently;
	}

	public String getBeast() {
		return breast;
	}

	public String getBreastSize() {
		return breast;
	}

	public String getDick() {
		return dick;
	}

	public String getDickSize() {
		return dick;
	}

	public boolean isHiv() {
		return hiv;
	}

	public boolean hasHivStatus() {
		return hiv;
	}

	public ArrayList<String> getExcite() {
		return excite;
	}

	public ArrayList<String> getExcites() {
		return excite;
	}

	public String getExciteEdit() {
		return exciteEdit;
	}

	public String getExciteText() {
		return exciteEdit;
	}

	public ArrayList<Gift> getGifts() {
		return gifts;
	}

	public ArrayList<Contest> getContests() {
		return contests;
	}

	public ArrayList<String> getAcquaintanceAges() {
		return interestAges;
	}

	/**
	 * Reads targetEditToggle, a flag kept separately from whether targetEdit holds any text.
	 */
	public boolean hasOtherTarget() {
		return targetEditToggle;
	}

	public boolean isDatingTargetTextEnabled() {
		return showTargetText;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public boolean isIncognito() {
		return incognito;
	}

	/** The first hair-on-body code, the one the profile page shows. */
	public String getHairOnBody() {
		// Example: hairOther null or empty gives null; a list of two codes gives the first one and
		// ignores the second.
		return hairOther == null || hairOther.isEmpty() ? null : hairOther.get(0);
	}

	/** The first habit that is filled in, as an addiction code (smoking, drinking, drugs, gambling). */
	public String getAddiction() {
		// The two arrays must stay aligned index for index, and their order sets priority.
		// Example: smoking null, drink made only of spaces and drug filled gives "drugs", because
		// trim makes a whitespace-only value count as empty.
		String[] values = {smoking, drink, drug, gambling};
		String[] codes = {"smoking", "drinking", "drugs", "gambling"};
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null && !values[i].trim().isEmpty()) {
				return codes[i];
			}
		}
		// Reached only when all four habits are null or blank.
		return null;
	}

	/** The profile carries only the city id, no place name. */
	public String getLocationName() {
		return null;
	}

	public void setAboutMe(String about) {
		this.about = about;
	}

	/**
	 * Writes only moodTitle; getStatusId keeps the old id unless setStatusId is also called.
	 */
	public void setStatus(String status) {
		this.moodTitle = status;
	}

	public void setStatusId(String statusId) {
		this.moodId = statusId;
	}

	/**
	 * Changes the value that writeToParcel sends last, so a parcelled copy carries the new flag.
	 */
	public void setIncognito(boolean incognito) {
		this.incognito = incognito;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(about);
		dest.writeString(moodTitle);
		dest.writeString(moodId);
		dest.writeString(sexState);
		dest.writeString(partner);
		dest.writeStringList(target);
		dest.writeString(targetEdit);
		dest.writeString(targetDescription);
		dest.writeString(inWedding);
		dest.writeString(education);
		dest.writeString(partnerChildren);
		dest.writeString(willingChildren);
		dest.writeString(money);
		dest.writeString(haveBaby);
		dest.writeString(babyCount);
		dest.writeString(constitution);
		// Shorts are widened to int because Parcel has no short writer; the reader casts them
		// back.
		dest.writeInt(height);
		dest.writeInt(weight);
		dest.writeStringList(bodyArt);
		dest.writeString(hair);
		dest.writeStringList(hairOther);
		dest.writeString(eyeColor);
		dest.writeString(optics);
		dest.writeString(dreamTime);
		dest.writeString(religion);
		dest.writeString(sociotype);
		dest.writeStringList(languages);
		dest.writeString(languageEdit);
		dest.writeString(appearance);
		dest.writeString(profession);
		dest.writeString(income);
		dest.writeString(habitation);
		dest.writeString(smoking);
		dest.writeString(drink);
		dest.writeString(drug);
		dest.writeString(gambling);
		dest.writeStringList(property);
		dest.writeString(propertyEdit);
		dest.writeStringList(animals);
		dest.writeString(animalEdit);
		dest.writeInt(carFirmId);
		dest.writeInt(carModelId);
		dest.writeString(orientation);
		dest.writeString(sexFrequently);
		dest.writeString(breast);
		dest.writeString(dick);
		// Written as 1 or 0 so the reader's equals-1 check restores it.
		dest.writeInt(hiv ? 1 : 0);
		dest.writeStringList(excite);
		dest.writeString(exciteEdit);
		// writeTypedList writes each element through its own writeToParcel, matching
		// createTypedArrayList in the reader.
		dest.writeTypedList(gifts);
		dest.writeTypedList(contests);
		dest.writeStringList(interestAges);
		dest.writeInt(targetEditToggle ? 1 : 0);
		dest.writeString(carFirmName);
		dest.writeString(carModelName);
		dest.writeInt(cityId);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(partnerEdit);
		dest.writeInt(showTargetText ? 1 : 0);
		dest.writeString(mapUrl);
		// Incognito is the final value; a new field must be appended at the same place on both the
		// writing and the reading side.
		dest.writeInt(incognito ? 1 : 0);
	}

	/**
	 * createFromParcel delegates to the Parcel constructor and newArray only allocates an empty
	 * array.
	 */
	public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
		@Override
		public Profile createFromParcel(Parcel source) {
			return new Profile(source);
		}

		@Override
		public Profile[] newArray(int size) {
			return new Profile[size];
		}
	};
}
