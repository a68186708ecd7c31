/*
 * Holds the profile type form values on their way from the edit screen to the save request, and
 * can be passed between Android components as a Parcelable. Values enter through the setters,
 * leave through writeToParcel and come back through the private Parcel constructor via CREATOR, so
 * those two must handle the same fields in the same order. List setters store a fresh copy and
 * turn null into an empty list, so the list fields are never null; the getters hand out the stored
 * lists themselves.
 */
package ru.quavinia.android.operations.parameters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The "type" part of the profile (body, looks, languages, children, habits) as chosen on the edit
 * screen, carried in the save-type request. The key lists hold form codes: the body art, body
 * hair, language and chosen habit codes are sent as checked, the habits not chosen as cleared.
 * A number of 0 means unset.
 */
public class SaveUserTypeParameters implements Parcelable {

    private String constitution;
    private int height;
    private int weight;
    private List<String> bodyArt = new ArrayList<>();
    private String hair;
    private List<String> bodyHair = new ArrayList<>();
    private int eyeColor;
    private String optics;
    private String dreamtime;
    private String religion;
    private int sociotype;
    private List<String> languages = new ArrayList<>();
    private String otherLanguage;
    private String appearance;
    private String profession;
    private String education;
    private String income;
    private String habitation;
    private String hasBaby;
    private String babyCount;
    private String partnerChildren;
    private String willingChildren;
    private List<String> habits = new ArrayList<>();
    private List<String> excludedHabits = new ArrayList<>();

    public SaveUserTypeParameters() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, strings with readString,
     * numbers with readInt, lists with readStringList; adding, removing or reordering a field in
     * only one of the two methods shifts every later value and misreads the parcel.
     */
    private SaveUserTypeParameters(Parcel in) {
        constitution = in.readString();
        height = in.readInt();
        weight = in.readInt();
        // The list is already non-null here because field initializers run before the constructor
        // body, so readStringList can fill it in place.
        in.readStringList(bodyArt);
        hair = in.readString();
        in.readStringList(bodyHair);
        eyeColor = in.readInt();
        optics = in.readString();
        dreamtime = in.readString();
        religion = in.readString();
        sociotype = in.readInt();
        in.readStringList(languages);
        otherLanguage = in.readString();
        appearance = in.readString();
        profession = in.readString();
        education = in.readString();
        income = in.readString();
        habitation = in.readString();
        hasBaby = in.readString();
        babyCount = in.readString();
        partnerChildren = in.readString();
        willingChildren = in.readString();
        in.readStringList(habits);
        in.readStringList(excludedHabits);
    }

    /**
     * This order is the layout the Parcel constructor expects, and flags are not used; a null
     * string field is written as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(constitution);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeStringList(bodyArt);
        dest.writeString(hair);
        dest.writeStringList(bodyHair);
        dest.writeInt(eyeColor);
        dest.writeString(optics);
        dest.writeString(dreamtime);
        dest.writeString(religion);
        dest.writeInt(sociotype);
        dest.writeStringList(languages);
        dest.writeString(otherLanguage);
        dest.writeString(appearance);
        dest.writeString(profession);
        dest.writeString(education);
        dest.writeString(income);
        dest.writeString(habitation);
        dest.writeString(hasBaby);
        dest.writeString(babyCount);
        dest.writeString(partnerChildren);
        dest.writeString(willingChildren);
        dest.writeStringList(habits);
        dest.writeStringList(excludedHabits);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances from a parcel through the private constructor; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<SaveUserTypeParameters> CREATOR = new Creator<SaveUserTypeParameters>() {
        @Override
        public SaveUserTypeParameters createFromParcel(Parcel in) {
            return new SaveUserTypeParameters(in);
        }

        @Override
        public SaveUserTypeParameters[] newArray(int size) {
            return new SaveUserTypeParameters[size];
        }
    };

    /**
     * Snapshots the caller's list so later changes to it do not leak into these parameters, and
     * maps null to an empty list to keep the list fields non-null.
     */
    private static List<String> copy(List<String> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public String getConstitution() { return constitution; }
    public void setConstitution(String constitution) { this.constitution = constitution; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }
    /**
     * Returns the stored bodyArt list itself, so edits through it change what is parcelled.
     */
    public List<String> getColorKeys() { return bodyArt; }
    public void setBodyArt(List<String> bodyArt) { this.bodyArt = copy(bodyArt); }
    public String getHair() { return hair; }
    public void setHair(String hair) { this.hair = hair; }
    /**
     * Returns the stored bodyHair list itself, not a copy.
     */
    public List<String> getHairColorKeys() { return bodyHair; }
    public void setBodyHair(List<String> bodyHair) { this.bodyHair = copy(bodyHair); }
    public int getEyeColor() { return eyeColor; }
    public void setEyeColor(int eyeColor) { this.eyeColor = eyeColor; }
    public String getOptics() { return optics; }
    public void setOptics(String optics) { this.optics = optics; }
    public String getDreamtime() { return dreamtime; }
    public void setDreamTime(String dreamtime) { this.dreamtime = dreamtime; }
    public String getReligion() { return religion; }
    public void setReligion(String religion) { this.religion = religion; }
    public int getSociotype() { return sociotype; }
    public void setSociotype(int sociotype) { this.sociotype = sociotype; }
    /**
     * Returns the languages list itself; the free-text language is kept apart in otherLanguage and
     * read through getLanguageEdit.
     */
    public List<String> getLanguageKeys() { return languages; }
    public void setLanguages(List<String> languages) { this.languages = copy(languages); }
    public String getLanguageEdit() { return otherLanguage; }
    public void setOtherLanguage(String otherLanguage) { this.otherLanguage = otherLanguage; }
    public String getAppearance() { return appearance; }
    public void setAppearance(String appearance) { this.appearance = appearance; }
    public String getProfession() { return profession; }
    public void setProfession(String profession) { this.profession = profession; }
    public String getEducation() { return education; }
    public void setEducation(String education) { this.education = education; }
    public String getIncome() { return income; }
    public void setIncome(String income) { this.income = income; }
    public String getHabitation() { return habitation; }
    public void setHabitation(String habitation) { this.habitation = habitation; }
    /**
     * Returns hasBaby, the value set through setHasBaby.
     */
    public String getHaveBaby() { return hasBaby; }
    public void setHasBaby(String hasBaby) { this.hasBaby = hasBaby; }
    public String getBabyCount() { return babyCount; }
    public void setBabyCount(String babyCount) { this.babyCount = babyCount; }
    public String getPartnerChildren() { return partnerChildren; }
    public void setPartnerChildren(String partnerChildren) { this.partnerChildren = partnerChildren; }
    public String getWillingChildren() { return willingChildren; }
    public void setWillingChildren(String willingChildren) { this.willingChildren = willingChildren; }
    /**
     * Returns the live habits list, the one setHabits copied in.
     */
    public List<String> getStatusKeys() { return habits; }
    public void setHabits(List<String> habits) { this.habits = copy(habits); }
    /**
     * Returns the live excludedHabits list, the one setExcludedHabits copied in.
     */
    public List<String> getResetKeys() { return excludedHabits; }
    public void setExcludedHabits(List<String> excludedHabits) { this.excludedHabits = copy(excludedHabits); }
}
